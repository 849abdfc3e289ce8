/*
 * Marker interface reporting whether the implementing object is a time portal.
 */
package net.bridazo.reloaded.api;

public interface TimePortalVisualAccess {
	boolean portalmodreloaded$isTimePortal();
}
