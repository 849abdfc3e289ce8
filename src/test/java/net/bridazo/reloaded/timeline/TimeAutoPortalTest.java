/*
 * Tests time AutoPortal panels that pair across a linked region, pair by wrench, switch to
 * always-active and open or close with power, antline indicators and timers. linkedPanel() builds
 * the region with a 40-block x offset and places a Present panel whose Future copy appears at x +
 * 40, then gives the player a wrench. tile() and portals() read the panels' tile entities and the
 * portal ends that are still alive.
 */
package net.bridazo.reloaded.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import host.Game;
import net.bridazo.common.sorted.autoportal.AutoPortalTileEntity;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** Time AutoPortals pair across a linked region, stay always active, open with power. */
class TimeAutoPortalTest {

    /** A region linked Present 0 64 10 -> Future 40 64 10 and a Present panel at 0 64 5 facing north. */
    private static Game linkedPanel() {
        Game game = Game.start();
        game.run("/setblock 0 64 10 portalmodreloaded:temporal_anchor");
        game.run("/setblock 40 64 10 portalmodreloaded:temporal_anchor");
        // The anchors 40 apart in x set the mirror offset, so the panel at 0 64 5 gets a partner
        // at 40 64 5.
        game.run("/pmodr link 0 64 10 40 64 10");
        game.run("/setblock 0 64 6 minecraft:stone");
        game.run("/tp 0 64 2");
        game.run("hold portalmodreloaded:time_autoportal 4");
        // Using the panel on the north face of the stone at 0 64 6 puts it at 0 64 5; four are
        // held so the stack is not used up.
        game.run("use 0 64 6 north");
        game.run("hold bridazo:wrench");
        return game;
    }

    private static AutoPortalTileEntity tile(Game game, int x, int y, int z) {
        return (AutoPortalTileEntity) game.world.func_175625_s(new BlockPos(x, y, z));
    }

    private static List<PortalEntity> portals(Game game) {
        // Removed portal entities are skipped, so a closed pair counts as zero at once.
        return game.world.entities().stream().filter(entity -> entity instanceof PortalEntity && entity.func_70089_S())
                .map(entity -> (PortalEntity) entity).collect(Collectors.toList());
    }

    @Test
    void wrenchClicksPairTwoPanelsAndMappedPanelsPairByThemselves() {
        Game game = linkedPanel();
        AutoPortalTileEntity present = tile(game, 0, 64, 5);
        AutoPortalTileEntity mapped = tile(game, 40, 64, 5);
        // The placed panel and its Future copy pair by themselves as PRIMARY and SECONDARY with
        // one shared gunUUID.
        assertEquals(PortalEnd.PRIMARY, present.end);
        assertEquals(PortalEnd.SECONDARY, mapped.end);
        assertEquals(present.gunUUID, mapped.gunUUID);

        assertTrue(game.run("use 0 64 5 north").contains("[action bar] Time portal selected. Click another Time AutoPortal to link."));
        // Clicking the panel's upper block at 0 65 5 while a selection is pending cancels it.
        assertTrue(game.run("use 0 65 5 north").contains("[action bar] Time AutoPortal link selection cancelled."));
        game.run("use 0 64 5 north");
        game.run("/tp 40 64 2");
        assertTrue(game.run("use 40 64 5 north").contains("[action bar] Temporal tunnel linked successfully!"));
        present = tile(game, 0, 64, 5);
        mapped = tile(game, 40, 64, 5);
        assertEquals(PortalEnd.SECONDARY, mapped.end);
        assertEquals(present.gunUUID, mapped.gunUUID);
        // After the wrench link the Future panel keeps the shared UUID and takes colour index 5.
        assertEquals((Integer) 5, mapped.getCurrentColorIndex().orElse(null));

        game.run("/setblock 2 64 6 minecraft:stone");
        game.run("/tp 0 64 2");
        game.run("hold portalmodreloaded:time_autoportal");
        // A second Present panel at 2 64 5 is made so that two Present panels can be tried as a
        // pair, which is refused.
        game.run("use 2 64 6 north");
        game.run("hold bridazo:wrench");
        game.run("use 0 64 5 north");
        assertTrue(game.run("use 2 64 5 north")
                .contains("[action bar] Link one Time AutoPortal in Past and its partner in the matching Future timeline."));
    }

    @Test
    void sneakWrenchTogglesAlwaysActiveWhichSurvivesAReload() {
        Game game = linkedPanel();
        game.run("sneak on");
        assertTrue(game.run("use 0 64 5 north").contains("[action bar] Time AutoPortal is now always active."));
        // Switching on always-active opens both ends without any power.
        assertEquals(2, portals(game).size());
        AutoPortalTileEntity saved = tile(game, 0, 64, 5);
        game.run("reload 0 64 5");
        AutoPortalTileEntity loaded = tile(game, 0, 64, 5);
        // The reload swaps in a new tile object, so the saved fields come from its read state.
        assertNotSame(saved, loaded);
        CompoundNBT tag = loaded.func_189515_b(new CompoundNBT());
        assertTrue(tag.func_74767_n("portalmodreloaded:always_active"));
        // The linked panel is stored as the packed long of its Future position 40 64 5.
        assertEquals(new BlockPos(40, 64, 5).func_218275_a(), tag.func_74763_f("portalmodreloaded:linked_panel"));
        game.run("tick 25");
        // Sneak is still on, so the same click switches the mode off, and one tick later both ends
        // are gone.
        assertTrue(game.run("use 0 64 5 north").contains("[action bar] Time AutoPortal always-active mode disabled."));
        game.run("tick");
        assertEquals(0, portals(game).size());
    }

    @Test
    void powerOpensBothEndsAndLosingItClosesThem() {
        Game game = linkedPanel();
        // The redstone block next to the Present panel is copied into the Future box as well, so
        // both panels are powered.
        game.run("/setblock 1 64 5 minecraft:redstone_block");
        List<PortalEntity> open = portals(game);
        assertEquals(2, open.size());
        assertTrue(open.stream().allMatch(TimePortalService::isTimePortal));
        assertTrue(game.world.func_180495_p(new BlockPos(0, 65, 5)).toString().contains("powered=true"));
        // The frame line reports the Present panel as the open PRIMARY end with colour 5.
        assertTrue(game.run("frame").contains("autoportal panel at 0,64,5 end=PRIMARY color=5 open=true"));
        game.run("/setblock 1 64 5 minecraft:air");
        // The Future copy of the redstone block goes one tick later.
        game.run("tick 2");
        assertEquals(0, portals(game).size());
    }

    @Test
    void antlineIndicatorsAndTimersSwitchThePair() {
        Game game = linkedPanel();
        // The indicator and the timer sit at either side of the panel's upper block at y 65.
        game.run("/setblock -1 65 5 bridazo:antline_indicator");
        game.run("/setblock 1 65 5 bridazo:antline_timer");
        game.run("/setblock -1 66 5 minecraft:redstone_block");
        game.run("tick 2");
        // Powering only the indicator opens nothing.
        assertEquals(0, portals(game).size());
        game.run("/setblock 1 66 5 minecraft:redstone_block");
        game.run("tick 2");
        // With the timer powered as well, the pair opens; 100 ticks later it is closed although
        // both redstone blocks stay.
        assertEquals(2, portals(game).size());
        game.run("tick 100");
        assertEquals(0, portals(game).size());
    }
}
