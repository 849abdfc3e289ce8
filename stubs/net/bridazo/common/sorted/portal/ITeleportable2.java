// Stand-in for the base mod's ITeleportable2: an entity that remembers the portal it just came out of.
package net.bridazo.common.sorted.portal;

public interface ITeleportable2 {
    default boolean hasJustUsedPortal() {
        return getJustUsedPortal() >= 0;
    }

    /** Entity id of the portal the entity just arrived through. */
    int getJustUsedPortal();

    /** Set by a portal on teleport; -1 clears it once the entity has left that portal. */
    void setJustUsedPortal(int portalEntityId);
}
