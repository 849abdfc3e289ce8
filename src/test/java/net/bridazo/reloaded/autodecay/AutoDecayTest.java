/*
 * Drives the Auto Decay commands against a small linked region. A Present box is built and copied
 * ten blocks south into a Future box, and the wrench selects the Future corner. Each test then
 * runs /pmodr decay subcommands and compares the Future's block states with the Present's. The
 * helpers read a box back as a flat list of state strings in x, y, z order, so two lists line up
 * position by position. The tests cover printed counts, repeatable designs, re-rolling, undo,
 * per-block switches and the replies given without a selection.
 */
package net.bridazo.reloaded.autodecay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import host.Game;
import net.bridazo.reloaded.timeline.TemporalAnchorBlock;
import net.bridazo.reloaded.timeline.TimelineLinkService;
import net.minecraft.block.BlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A wrench click on a linked Future corner selects the link; /pmodr decay ages, re-rolls and restores it. */
class AutoDecayTest {
    private static final String APPLIED = "[action bar] Auto Decay applied to Future: ";

    /** Present box 0 64 2 .. 4 66 4 (lunecast floor, blackplate wall, a beam, a chamber door), Future 10 blocks south. */
    private static Game linkedRegion() {
        Game game = Game.start();
        for (int x = 0; x <= 4; x++) {
            // The floor covers x 0..4, z 2..4 at y 64, and the wall runs along z 4 at y 65. Every
            // placement here passes flag 3 to the same world call.
            for (int z = 2; z <= 4; z++) game.world.func_180501_a(new BlockPos(x, 64, z), state("lunecast"), 3);
            game.world.func_180501_a(new BlockPos(x, 65, 4), state("blackplate"), 3);
        }
        game.world.func_180501_a(new BlockPos(2, 65, 2), state("platform_beam"), 3);
        // The door is set as two halves, lower at 65 and upper at 66, so the Future copy holds
        // both; the first test reads both halves back.
        game.run("/setblock 2 65 3 bridazo:chamber_door");
        game.run("/setblock 2 66 3 bridazo:chamber_door[half=upper]");
        // The Future corners are the Present corners shifted by +10 on z, which is the dz every
        // helper below uses.
        TimelineLinkService.linkRegionsAndCopy(game.world, new BlockPos(0, 64, 2), new BlockPos(4, 66, 4),
                new BlockPos(0, 64, 12), new BlockPos(4, 66, 14));
        game.run("/give @s bridazo:wrench");
        // The player stands two blocks from the Future corner before using it. The helper fails at
        // once if the selection message is not among the printed lines, so no test runs against an
        // unselected Future.
        game.run("/tp 0 64 10");
        assertTrue(game.run("use 0 64 12 north").contains("[action bar] Future timeline selected for Auto Decay."));
        return game;
    }

    private static BlockState state(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("bridazo", path)).func_176223_P();
    }

    /** The box's block states; corner anchors differ only in their period, so they are named alike. */
    private static List<String> box(Game game, int dz) {
        // Walks x, then y, then z, so index i names the same cell in any two boxes; each list
        // holds 5 * 3 * 3 = 45 entries.
        List<String> states = new ArrayList<>();
        for (int x = 0; x <= 4; x++) {
            for (int y = 64; y <= 66; y++) {
                for (int z = 2; z <= 4; z++) {
                    BlockState state = game.world.func_180495_p(new BlockPos(x, y, z + dz));
                    states.add(state.func_177230_c() instanceof TemporalAnchorBlock ? "anchor" : state.toString());
                }
            }
        }
        return states;
    }

    private static int changedInFuture(Game game) {
        // Counts positions whose state strings differ. Since a state string includes properties, a
        // change of a property alone counts as a changed cell.
        List<String> present = box(game, 0), future = box(game, 10);
        int changed = 0;
        for (int i = 0; i < present.size(); i++) if (!present.get(i).equals(future.get(i))) changed++;
        return changed;
    }

    private static String future(Game game, int x, int y, int z) {
        // Returns only the registry name, ignoring properties, of the Future cell that lies over
        // Present x, y, z.
        return game.world.func_180495_p(new BlockPos(x, y, z + 10)).func_177230_c().getRegistryName().toString();
    }

    private static int applied(List<String> printed) {
        // Cuts the fixed prefix and suffix from the first printed line, so "...Future: 12 blocks
        // updated." yields 12. If either part does not match, the line itself becomes the failure
        // message.
        String line = printed.get(0);
        assertTrue(line.startsWith(APPLIED) && line.endsWith(" blocks updated."), line);
        return Integer.parseInt(line.substring(APPLIED.length(), line.length() - " blocks updated.".length()));
    }

    @Test
    void applyAgesTheSelectedFutureAsTheLevelSays() {
        Game game = linkedRegion();
        // The count printed by the default level must equal the number of differing cells. The
        // beam turns rusty while both door halves keep their block, and Heavy then updates more
        // blocks than the default did.
        int light = applied(game.run("/pmodr decay apply"));
        assertEquals(changedInFuture(game), light);
        assertEquals("bridazo:rusty_platform_beam", future(game, 2, 65, 2));
        assertEquals("bridazo:chamber_door", future(game, 2, 65, 3));
        assertEquals("bridazo:chamber_door", future(game, 2, 66, 3));
        assertEquals(Collections.singletonList("[chat] Auto Decay level: Heavy."), game.run("/pmodr decay level Heavy"));
        assertTrue(applied(game.run("/pmodr decay apply")) > light);
    }

    @Test
    void applyAgainRepeatsTheDesignAndRefreshReRollsIt() {
        Game game = linkedRegion();
        // A second apply without a refresh reproduces the same Future, so a design stays fixed
        // until refreshed. After a refresh the Future differs, and later applies repeat the new
        // design.
        game.run("/pmodr decay apply");
        List<String> first = box(game, 10);
        game.run("/pmodr decay apply");
        assertEquals(first, box(game, 10));
        assertTrue(game.run("/pmodr decay refresh").get(0).startsWith("[action bar] Auto Decay design refreshed: "));
        List<String> refreshed = box(game, 10);
        assertNotEquals(first, refreshed);
        game.run("/pmodr decay apply");
        assertEquals(refreshed, box(game, 10));
    }

    @Test
    void undoRestoresTheFutureFromThePresent() {
        Game game = linkedRegion();
        game.run("/pmodr decay level Medium");
        game.run("/pmodr decay apply");
        // Undo answers with a single line and makes every Future cell equal its Present cell
        // again.
        assertEquals(Collections.singletonList("[action bar] Future timeline restored from its Past blueprint."), game.run("/pmodr decay undo"));
        assertEquals(box(game, 0), box(game, 10));
    }

    @Test
    void aDisabledBlockIsLeftAlone() {
        Game game = linkedRegion();
        // A block switched off by id stays unchanged even at Heavy, and switching the beam back on
        // lets the next apply rust it. An id outside the switchable set is refused with a pointer
        // to the list command.
        assertEquals(Collections.singletonList("[chat] Auto Decay disabled for bridazo:platform_beam."),
                game.run("/pmodr decay block bridazo:platform_beam false"));
        game.run("/pmodr decay block bridazo:lunecast false");
        assertTrue(game.run("/pmodr decay blocks").contains("[chat] BridaZo Materials: bridazo:lunecast off"));
        game.run("/pmodr decay level Heavy");
        game.run("/pmodr decay apply");
        assertEquals("bridazo:platform_beam", future(game, 2, 65, 2));
        // Only the interior floor cells x 1..3 on row z 3 are checked.
        for (int x = 1; x <= 3; x++) assertEquals("bridazo:lunecast", future(game, x, 64, 3));
        game.run("/pmodr decay block bridazo:platform_beam true");
        game.run("/pmodr decay apply");
        assertEquals("bridazo:rusty_platform_beam", future(game, 2, 65, 2));
        assertEquals(Collections.singletonList("[chat] minecraft:stone is not a block Auto Decay can switch. See /pmodr decay blocks."),
                game.run("/pmodr decay block minecraft:stone false"));
    }

    @Test
    void withoutASelectionDecayAsksForALinkedFutureAnchor() {
        // Each subcommand has its own reply when nothing is selected; a console source is refused
        // before any selection check.
        Game game = Game.start();
        assertEquals(Collections.singletonList("[action bar] Select a linked Future anchor before applying Auto Decay."),
                game.run("/pmodr decay apply"));
        assertEquals(Collections.singletonList("[action bar] Select a linked Future anchor before applying Auto Decay."),
                game.run("/pmodr decay refresh"));
        assertEquals(Collections.singletonList("[action bar] Select a linked Future anchor before restoring it."),
                game.run("/pmodr decay undo"));
        assertEquals(Collections.singletonList("[console] Run this command as a player."), game.run("console /pmodr decay apply"));
        // A Present corner of a link still belongs to its timeline and selects nothing.
        game = linkedRegion();
        game.run("/tp 0 64 0");
        assertTrue(game.run("use 0 64 2 north").contains("[action bar] That Temporal Anchor already belongs to a timeline."));
    }
}
