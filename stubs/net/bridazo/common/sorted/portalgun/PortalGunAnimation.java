// Stand-in for the base mod's PortalGunAnimation: the gun animations a server can ask clients to play.
package net.bridazo.common.sorted.portalgun;

public enum PortalGunAnimation {
    SHOOT
}
