/*
 * Builds the list of blocks whose auto-decay can be toggled, each tagged with a display group.
 * entries() first adds fixed id lists per namespace, then scans the whole block registry per
 * namespace using path substring tests. A shared seen set keeps only the first group an id lands
 * in, so explicit lists win over scans and earlier scans win over later ones. Ids absent from the
 * registry or judged to be air are skipped, so an optional mod that is not installed simply
 * contributes nothing. The list is rebuilt on every call and sorted by group rank, then by id
 * string.
 */
package net.bridazo.reloaded.autodecay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class AutoDecayBlockCatalog {
	/**
	 * One catalog row: a block id and the display group it was assigned.
	 */
	public static final class Entry {
		public final ResourceLocation id;
		public final String group;

		private Entry(ResourceLocation id, String group) {
			this.id = id;
			this.group = group;
		}
	}

	public static List<Entry> entries() {
		List<Entry> entries = new ArrayList<>();
		Set<ResourceLocation> seen = new HashSet<>();

		add(entries, seen, "BridaZo Materials", "bridazo", "lunecast", "blackplate",
				"lunecast_platform", "blackplate_platform", "platform_beam", "cube_dropper",
				"chamber_door", "push_door", "super_button", "super_button2", "standing_button");
		add(entries, seen, "BridaZo Decayed", "bridazo", "vintage_lunecast", "eroded_lunecast",
				"fractured_lunecast", "arbored_lunecast", "eroded_blackplate", "fractured_blackplate",
				"arbored_blackplate", "rusty_platform_beam", "frame", "iron_frame",
				"rusty_iron_frame", "yellowed_iron_frame", "rusty_yellowed_iron_frame", "metal_frame");

		add(entries, seen, "BridaZo Expanded", "portalmodexpanded", "dirty_lunecast",
				"dirty_lunecast_2", "dirty_blackplate", "dirty_blackplate_1", "dirty_blackplate_2", "dirty_blackplate_3",
				"dark_vintage_blackplate", "light_vintage_blackplate",
				"arbored_cube_dropper", "arbored_chamber_door", "arbored_chamber_door_p1",
				"arbored_super_button", "arbored_super_button2", "arbored_standing_button",
				"debris", "tile_debris");
		// Adds arbored_blackplate_1 through arbored_blackplate_9, one id per pass.
		for (int variant = 1; variant <= 9; variant++) {
			add(entries, seen, "BridaZo Expanded", "portalmodexpanded", "arbored_blackplate_" + variant);
		}
		add(entries, seen, "Aperture Props", "apertureprops", "safety_window", "damaged_safety_window",
				"safety_window_damaged", "damaged_window", "broken_safety_window", "blackplate_tiles",
				"arbored_blackplate_tiles", "eroded_blackplate_tiles", "fractured_blackplate_tiles",
				"vintage_blackplate_tiles", "lunecast_tiles", "arbored_lunecast_tiles",
				"eroded_lunecast_tiles", "fractured_lunecast_tiles", "rusty_black_insulation",
				"rusty_dark_insulation", "rusty_bright_insulation", "advanced_frame",
				"insulated_advanced_frame");
		add(entries, seen, "Overgrowth", "minecraft", "vine");

		// Decayed-looking paths are excluded here so they fall into "BridaZo Decayed" below
		// instead of "Materials".
		addMatching(entries, seen, "BridaZo Materials", "bridazo", path -> (path.contains("lunecast")
				|| path.contains("blackplate") || path.contains("platform")) && !isDecayed(path));
		addMatching(entries, seen, "BridaZo Decayed", "bridazo", AutoDecayBlockCatalog::isDecayed);
		addMatching(entries, seen, "BridaZo Expanded", "portalmodexpanded",
				path -> path.contains("lunecast") || path.contains("blackplate")
						|| path.contains("arbored") || path.contains("dirty")
						|| path.contains("debris") || path.contains("button")
						|| path.contains("door") || path.contains("dropper"));
		addMatching(entries, seen, "Aperture Props", "apertureprops",
				path -> path.contains("tile") || path.contains("window")
						|| path.contains("insulation") || path.contains("frame"));

		// Entries sort by group rank from groupOrder first and then by the full namespace:path
		// string. For example, minecraft:vine in Overgrowth ranks 4 and so sorts after every
		// Aperture Props entry.
		entries.sort(Comparator.comparingInt((Entry entry) -> groupOrder(entry.group))
				.thenComparing(entry -> entry.id.toString()));
		return entries;
	}

	/**
	 * Rebuilds the full catalog on each call, including the registry-wide scans, and then compares
	 * ids one by one.
	 */
	public static boolean isControllable(ResourceLocation id) {
		for (Entry entry : entries()) {
			if (entry.id.equals(id)) return true;
		}
		return false;
	}

	private static void add(List<Entry> entries, Set<ResourceLocation> seen, String group,
			String namespace, String... paths) {
		for (String path : paths) {
			ResourceLocation id = new ResourceLocation(namespace, path);
			Block block = ForgeRegistries.BLOCKS.getValue(id);
			// seen.add is evaluated last, so an id is only marked seen once it is known to be a
			// registered, non-air block. A repeated id is dropped silently and keeps its first
			// group.
			if (block != null && !isAirBlock(id, block) && seen.add(id)) entries.add(new Entry(id, group));
		}
	}

	private static void addMatching(List<Entry> entries, Set<ResourceLocation> seen, String group,
			String namespace, Predicate<String> pathMatches) {
		// Registry key order only decides insertion order here; the final sort in entries() sets
		// the order that is returned.
		for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
			if (namespace.equals(id.func_110624_b()) && pathMatches.test(id.func_110623_a())) {
				Block block = ForgeRegistries.BLOCKS.getValue(id);
				if (block != null && !isAirBlock(id, block) && seen.add(id)) entries.add(new Entry(id, group));
			}
		}
	}

	/**
	 * An id counts as air if the default-state check on the block passes, or if its path looks
	 * like an air name. For example, "air", "air_vent", "dark_air" and "thin_air_block" all match.
	 */
	private static boolean isAirBlock(ResourceLocation id, Block block) {
		String path = id.func_110623_a();
		return block.func_176223_P().func_196958_f()
				|| "air".equals(path)
				|| path.startsWith("air_")
				|| path.endsWith("_air")
				|| path.contains("_air_");
	}

	/**
	 * These are plain substring checks, so "rusty_platform_beam" and "moss_lunecast" both count as
	 * decayed, and so does any path containing "dirty".
	 */
	private static boolean isDecayed(String path) {
		return path.contains("arbored") || path.contains("dirty") || path.contains("vintage")
				|| path.contains("eroded") || path.contains("fractured") || path.contains("rusty")
				|| path.contains("moss") || path.contains("ivy") || path.contains("jungle")
				|| path.contains("stained");
	}

	/**
	 * Any other label, such as Overgrowth, ranks 4 and sorts after the four named groups.
	 */
	private static int groupOrder(String group) {
		if ("BridaZo Materials".equals(group)) return 0;
		if ("BridaZo Decayed".equals(group)) return 1;
		if ("BridaZo Expanded".equals(group)) return 2;
		if ("Aperture Props".equals(group)) return 3;
		return 4;
	}

	private AutoDecayBlockCatalog() {}
}
