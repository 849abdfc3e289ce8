/*
 * Reads and writes auto-decay settings stored under mod-prefixed keys in an NBT compound supplied
 * by the caller. The level is normalized to one of three names. Each optional-mod toggle is true
 * only when AutoDecayModSupport detected that mod and the stored flag is absent or true. Per-block
 * opt-outs live in a list of id strings.
 */
package net.bridazo.reloaded.autodecay;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.util.ResourceLocation;
import net.bridazo.reloaded.BridaZoReloaded;

public final class AutoDecayConfig {
	private static final String LEVEL = BridaZoReloaded.MOD_ID + ":auto_decay_level";
	private static final String APERTURE_PROPS = BridaZoReloaded.MOD_ID + ":auto_decay_aperture_props";
	private static final String BRIDAZO_ADDITIONS = BridaZoReloaded.MOD_ID + ":auto_decay_bridazo_additions";
	private static final String BRIDAZO_EXTRAS = BridaZoReloaded.MOD_ID + ":auto_decay_bridazo_extras";
	private static final String DISABLED_BLOCKS = BridaZoReloaded.MOD_ID + ":auto_decay_disabled_blocks";

	public static String level(CompoundNBT data) {
		// A stored value still passes through validLevel, so "heavy" reads back as Heavy and any
		// unknown text reads back as Light.
		return data.func_74764_b(LEVEL) ? validLevel(data.func_74779_i(LEVEL)) : "Light";
	}

	public static boolean useApertureProps(CompoundNBT data) {
		return AutoDecayModSupport.hasApertureProps() && enabled(data, APERTURE_PROPS);
	}

	public static boolean useBridaZoAdditions(CompoundNBT data) {
		return AutoDecayModSupport.hasBridaZoAdditions() && enabled(data, BRIDAZO_ADDITIONS);
	}

	public static boolean useBridaZoExtras(CompoundNBT data) {
		return AutoDecayModSupport.hasBridaZoExtras() && enabled(data, BRIDAZO_EXTRAS);
	}

	public static boolean isBlockEnabled(CompoundNBT data, ResourceLocation id) {
		// A null compound means there are no opt-outs, so every block is enabled.
		if (data == null) return true;
		ListNBT disabled = data.func_150295_c(DISABLED_BLOCKS, 8);
		String key = id.toString();
		for (int index = 0; index < disabled.size(); index++) {
			if (key.equals(disabled.func_150307_f(index))) return false;
		}
		return true;
	}

	public static void setLevel(CompoundNBT data, String level) {
		data.func_74778_a(LEVEL, validLevel(level));
	}

	/**
	 * Adds the id's "namespace:path" string to the disabled list, or removes it.
	 */
	public static void setBlockEnabled(CompoundNBT data, ResourceLocation id, boolean enabled) {
		ListNBT disabled = data.func_150295_c(DISABLED_BLOCKS, 8);
		StringNBT key = StringNBT.func_229705_a_(id.toString());
		// Removing before adding keeps at most one copy of the id, so disabling a block twice does
		// not store it twice.
		disabled.remove(key);
		if (!enabled) disabled.add(key);
		data.func_218657_a(DISABLED_BLOCKS, disabled);
	}

	private static boolean enabled(CompoundNBT data, String key) {
		// A missing key counts as enabled, so each toggle defaults to on.
		return !data.func_74764_b(key) || data.func_74767_n(key);
	}

	private static String validLevel(String value) {
		if ("Medium".equalsIgnoreCase(value)) return "Medium";
		if ("Heavy".equalsIgnoreCase(value)) return "Heavy";
		return "Light";
	}

	private AutoDecayConfig() {}
}
