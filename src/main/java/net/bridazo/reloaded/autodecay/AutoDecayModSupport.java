/*
 * Records, when detectOptionalMods runs during common setup, which optional companion mods are
 * loaded; until then all three flags are false. The additions flag is set when either of its two
 * mod ids is loaded.
 */
package net.bridazo.reloaded.autodecay;

import net.minecraftforge.fml.ModList;

public final class AutoDecayModSupport {
	private static boolean apertureProps;
	private static boolean bridaZoAdditions;
	private static boolean bridaZoExtras;

	public static void detectOptionalMods() {
		apertureProps = ModList.get().isLoaded("apertureprops");
		bridaZoAdditions = ModList.get().isLoaded("portalmodadditions")
				|| ModList.get().isLoaded("bridazo_additions");
		bridaZoExtras = ModList.get().isLoaded("portalmodbetterstuff");
	}

	public static boolean hasApertureProps() {
		return apertureProps;
	}

	public static boolean hasBridaZoAdditions() {
		return bridaZoAdditions;
	}

	public static boolean hasBridaZoExtras() {
		return bridaZoExtras;
	}

	private AutoDecayModSupport() {}
}
