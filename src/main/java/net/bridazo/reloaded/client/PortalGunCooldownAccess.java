/*
 * Declares one boolean method, tryReservePortalShot, under the portalmodreloaded$ prefix.
 */
package net.bridazo.reloaded.client;

public interface PortalGunCooldownAccess {

    boolean portalmodreloaded$tryReservePortalShot();
}
