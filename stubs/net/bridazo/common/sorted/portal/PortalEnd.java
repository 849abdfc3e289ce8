// Stand-in for the base mod's PortalEnd: the two ends of a portal pair.
package net.bridazo.common.sorted.portal;

public enum PortalEnd {
    PRIMARY,
    SECONDARY;

    /** The other end of the pair. */
    public PortalEnd other() {
        return this == PRIMARY ? SECONDARY : PRIMARY;
    }
}
