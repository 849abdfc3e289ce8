/*
 * Stores, for each link key, whether auto-decay has been applied and a design version counter, as
 * world saved data. Each mutator marks the data dirty so that the game saves it. Loading replaces
 * both collections from the tag. Saving writes the applied keys as a string list and the versions
 * as an int compound.
 */
package net.bridazo.reloaded.autodecay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.StringNBT;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.WorldSavedData;

public final class AutoDecayData extends WorldSavedData {
	private static final String ID = "portalmodreloaded_auto_decay";

	/**
	 * A key present in this set is applied; a key that is absent is not.
	 */
	private final Set<String> appliedLinks = new HashSet<>();
	private final Map<String, Integer> designVersions = new HashMap<>();

	public AutoDecayData() {
		super(ID);
	}

	// Always kept in the overworld's storage, whichever world is passed in.
	public static AutoDecayData get(ServerWorld world) {
		return world.func_73046_m().func_71218_a(World.field_234918_g_).func_217481_x()
				.func_215752_a(AutoDecayData::new, ID);
	}

	public boolean isApplied(String linkKey) {
		return appliedLinks.contains(linkKey);
	}

	public void setApplied(String linkKey, boolean applied) {
		if (applied) appliedLinks.add(linkKey);
		else appliedLinks.remove(linkKey);
		func_76185_a();
	}

	public int designVersion(String linkKey) {
		// A key that has never been refreshed reports version 0.
		return designVersions.getOrDefault(linkKey, 0);
	}

	public void refreshDesign(String linkKey) {
		// Each refresh raises the version by one: an unknown key goes from 0 to 1, then to 2 on
		// the next call.
		designVersions.put(linkKey, designVersion(linkKey) + 1);
		func_76185_a();
	}

	@Override
	public void func_76184_a(CompoundNBT tag) {
		// Clearing first means loading never merges with in-memory entries left over from before.
		appliedLinks.clear();
		designVersions.clear();
		ListNBT saved = tag.func_150295_c("Applied", 8);
		for (int i = 0; i < saved.size(); i++) {
			appliedLinks.add(saved.func_150307_f(i));
		}

		CompoundNBT savedDesigns = tag.func_74775_l("DesignVersions");
		for (String key : savedDesigns.func_150296_c()) {
			designVersions.put(key, savedDesigns.func_74762_e(key));
		}
	}

	@Override
	public CompoundNBT func_189551_b(CompoundNBT tag) {
		ListNBT saved = new ListNBT();
		for (String key : appliedLinks) saved.add(StringNBT.func_229705_a_(key));
		tag.func_218657_a("Applied", saved);

		CompoundNBT savedDesigns = new CompoundNBT();
		for (Map.Entry<String, Integer> entry : designVersions.entrySet()) {
			savedDesigns.func_74768_a(entry.getKey(), entry.getValue());
		}
		tag.func_218657_a("DesignVersions", savedDesigns);
		return tag;
	}
}
