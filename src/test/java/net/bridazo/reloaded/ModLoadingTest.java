/*
 * Starts the game once and checks that the mod is loaded, that each registry holds exactly the
 * expected set of the mod's entries, and that its network channel carries messages under the
 * expected ids. Registry contents are compared as one sorted, space-joined string built by ids, so
 * any added, missing or renamed entry fails the whole comparison.
 */
package net.bridazo.reloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import host.Game;
import net.bridazo.common.sorted.cube.Cube;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.registry.ModEntities;
import net.bridazo.reloaded.registry.ModItemGroup;
import net.bridazo.reloaded.registry.ModItems;
import net.minecraft.entity.ai.attributes.AttributeModifierMap;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

/** Starting the game loads the mod with its content and its channel. */
class ModLoadingTest {

    /**
     * Keeps the keys whose func_110624_b equals portalmodreloaded, maps each through
     * func_110623_a, then sorts and joins them with single spaces. The expected strings below must
     * therefore be in alphabetical order. A registry with no matching keys yields an empty string.
     */
    private static String ids(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.func_110624_b().equals("portalmodreloaded"))
                .map(ResourceLocation::func_110623_a).sorted().collect(Collectors.joining(" "));
    }

    @Test
    void loadingRegistersTheModsContentAndPackets() {
        Game.start();
        assertTrue(ModList.get().isLoaded("portalmodreloaded"));
        assertEquals("future_region_marker past_region_marker temporal_anchor time_autoportal time_gate_emitter "
                + "time_gate_field time_portal_surface tpo_arbored_lunecast tpo_lunecast", ids(ForgeRegistries.BLOCKS));
        assertEquals("asbestos dirty_redirection_cube temporal_anchor time_autoportal time_gate_emitter "
                + "tpo_arbored_lunecast tpo_lunecast triple_portal_gun", ids(ForgeRegistries.ITEMS));
        assertEquals("dirty_redirection_cube", ids(ForgeRegistries.ENTITIES));
        assertEquals("time_autoportal time_gate_emitter", ids(ForgeRegistries.TILE_ENTITIES));
        assertEquals("asbestos_poisoning", ids(ForgeRegistries.POTIONS));
        // Sound events are only counted, among the mod's keys whose second part starts with
        // custom., so their names may change as long as exactly ten remain.
        assertEquals(10, ForgeRegistries.SOUND_EVENTS.getKeys().stream()
                .filter(id -> id.func_110624_b().equals("portalmodreloaded") && id.func_110623_a().startsWith("custom.")).count());
        assertSame(ModItems.TIME_PORTAL_GUN.get(), ModItemGroup.INSTANCE.func_78016_d().func_77973_b());
        assertEquals(Cube.createAttributes().func_233813_a_().maxHealth(),
                AttributeModifierMap.get(ModEntities.DIRTY_REDIRECTION_CUBE.get()).maxHealth());

        // The TreeMap orders the ids so the key list compares in ascending order. The absence of 9
        // to 14 is part of the expected layout, and ids 0 and 17 are pinned to the two packet
        // classes by simple name.
        Map<Integer, String> packets = new TreeMap<>();
        ModNetwork.CHANNEL.registeredMessages().forEach((id, type) -> packets.put(id, type.getSimpleName()));
        assertEquals("portalmodreloaded:main", ModNetwork.CHANNEL.getName().toString());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 17), Arrays.asList(packets.keySet().toArray()));
        assertEquals("TimePortalShotPacket", packets.get(0));
        assertEquals("OpenCatAlbumPacket", packets.get(17));
    }
}
