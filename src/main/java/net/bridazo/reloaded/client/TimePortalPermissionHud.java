/*
 * Holds one process-wide on/off flag, enabled by default, read and changed through static
 * accessors.
 */
package net.bridazo.reloaded.client;

public final class TimePortalPermissionHud {
	private static boolean enabled = true;

	private TimePortalPermissionHud() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		TimePortalPermissionHud.enabled = enabled;
	}
}
