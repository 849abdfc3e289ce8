/*
 * Tests temporal cube copies, linked cube droppers, the dirty redirection cube item and the cube
 * label, each through a fresh scripted Game. linked() makes a Present box around 0 63 3, links it
 * to a Future anchor given by the caller and leaves stone at 0 63 2 for placing cubes on. alive()
 * counts entities by registry name that are not removed, and said() gathers printed lines without
 * teleport and change feedback, so equality checks see only game events. withDroppers() and link()
 * add cube droppers and the wrench steps used to pair them.
 */
package net.bridazo.reloaded.timeline;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import host.Game;
import net.bridazo.common.sorted.cubedropper.CubeDropperTileEntity;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** Temporal cubes, cube-dropper links, the dirty redirection cube and the cube label. */
class TemporalCubeTest {

    /** A Present box around 0 63 3 linked to a Future box around the given anchor, stone at 0 63 2, one tick. */
    private static Game linked(String future) {
        Game game = Game.start();
        // With the Future anchor at 30 63 3, Future copies sit 30 blocks further in x, as in the
        // 30.5 woosh position below.
        game.run("/setblock 0 63 3 portalmodreloaded:temporal_anchor");
        game.run("/setblock " + future + " portalmodreloaded:temporal_anchor");
        game.run("/pmodr link 0 63 3 " + future);
        game.run("/setblock 0 63 2 minecraft:stone");
        game.run("tick");
        return game;
    }

    private static List<Entity> alive(Game game, String type) {
        // Entities flagged as removed are skipped, so a copy killed in the same tick no longer
        // counts.
        return game.world.entities().stream().filter(e -> !e.field_70128_L
                && type.equals(String.valueOf(e.func_200600_R().getRegistryName()))).collect(Collectors.toList());
    }

    /** Runs the lines; returns what they printed, without the set-up commands' feedback. */
    private static String said(Game game, String... lines) {
        return asList(lines).stream().flatMap(line -> game.run(line).stream())
                .filter(out -> !out.matches("\\[chat] (Teleported|Changed|Set own).*")).collect(Collectors.joining("\n"));
    }

    @Test
    void aRestingPresentCubeGetsAFutureCopyUntilItMoves() {
        Game game = linked("30 63 3");
        // A second stone at 1 63 2 gives the dirty redirection cube its own spot next to the
        // storage cube.
        game.run("/setblock 1 63 2 minecraft:stone");
        said(game, "hold portalmodreloaded:dirty_redirection_cube", "use 1 63 2 up", "hold bridazo:storage_cube", "use 0 63 2 up");
        // Nothing happens for 19 ticks; the copy appears on the twentieth tick with a woosh at
        // 30.5 64.0 2.5, the resting cube's spot plus 30 in x.
        assertEquals("", said(game, "tick 19"));
        assertEquals("[sound] portalmodreloaded:custom.cube_woosh blocks 30.5 64.0 2.5\n"
                + "[particles] dust(0.55,1.00,0.12,1.00) 30.5 64.4 2.5 x20", said(game, "tick"));
        // The storage cube's copy is a glacier:dirty_cube; exactly one exists, and the total of 4
        // entities shows no other copy was made.
        List<Entity> copies = alive(game, "glacier:dirty_cube");
        assertEquals(1, copies.size());
        assertEquals(4, game.world.entities().size());
        // Removing the stone makes the Present cube fall, and its copy is removed within a tick.
        said(game, "/setblock 0 63 2 minecraft:air", "tick");
        assertTrue(copies.get(0).field_70128_L);
    }

    @Test
    void aCopyOutlivesItsSourcesUnloadedChunkAndFollowsItIntoAnotherLink() {
        Game game = linked("30 63 3");
        // The player moves into the Future box and the source's chunk is unloaded; the copy is
        // still there 20 ticks later.
        said(game, "hold bridazo:storage_cube", "use 0 63 2 up", "tick 20", "/tp 30 64 0", "unload 0 63 2", "tick 20");
        assertEquals(1, alive(game, "glacier:dirty_cube").size());
        // After the chunk loads again there is still exactly one copy, not a second one.
        said(game, "load 0 63 2", "tick 25");
        assertEquals(1, alive(game, "glacier:dirty_cube").size());

        // A second link with the same 30-block offset is built at z -20 with stone under the spot
        // the cube is moved to.
        said(game, "/setblock 0 63 -20 portalmodreloaded:temporal_anchor", "/setblock 30 63 -20 portalmodreloaded:temporal_anchor",
                "/pmodr link 0 63 -20 30 63 -20", "/setblock 0 63 -21 minecraft:stone", "/tp 0 64 -18");
        // The source cube is moved straight into the second Present box at z -20.5.
        alive(game, "bridazo:storage_cube").get(0).func_70107_b(0.5, 64.0, -20.5);
        said(game, "tick 40");
        List<Entity> copies = alive(game, "glacier:dirty_cube");
        assertEquals(1, copies.size());
        // After 40 ticks the single copy sits at z -20.5, so it followed the source into the new
        // link.
        assertEquals(-20.5, copies.get(0).func_226281_cx_());
    }

    @Test
    void aPresentCubeFallingIntoTheFutureBoxFizzlesWithItsCopy() {
        // The Future box sits straight below the Present one (anchor y 46 against 63), so a
        // falling Present cube can drop into it.
        Game game = linked("0 46 3");
        // The cube rests on stone at 0 55 2, at the bottom of the Present box, and is given 20
        // ticks to gain its copy.
        said(game, "/setblock 0 55 2 minecraft:stone", "/tp 0 56 0", "hold bridazo:storage_cube", "use 0 55 2 up", "tick 20");
        Entity cube = alive(game, "bridazo:storage_cube").get(0);
        Entity copy = alive(game, "glacier:dirty_cube").get(0);
        // With the stone gone the cube falls into the Future box, which plays a fizzle and removes
        // both cube and copy.
        assertTrue(said(game, "/setblock 0 55 2 minecraft:air", "tick 10").contains("[sound] bridazo:entity.fizzle"));
        assertTrue(cube.field_70128_L && copy.field_70128_L);
    }

    @Test
    void theCubeLabelShowsOnTheActionBarAndAKilledCopyDropsNothing() {
        Game game = linked("30 63 3");
        said(game, "hold glacier:redirection_cube", "use 0 63 2 up", "tick 20");
        // The label arrives on the tick after the copy appears, 21 ticks after placing the cube.
        assertEquals("[action bar] Present Redirection Cube", said(game, "tick"));
        // A redirection cube's copy is a portalmodreloaded:dirty_redirection_cube, not the
        // glacier:dirty_cube made for a storage cube.
        Entity copy = alive(game, "portalmodreloaded:dirty_redirection_cube").get(0);
        assertEquals("[action bar] Future Redirection Cube", said(game, "/tp 30 64 0", "aim 30 64 2", "tick"));
        // Attacking the copy removes it, and the count of 2 shows no item was dropped.
        said(game, "attack", "tick");
        assertTrue(copy.field_70128_L);
        assertEquals(2, game.world.entities().size());
    }

    private static Game withDroppers() {
        Game game = linked("30 63 3");
        // A two-block dropper at x 2 and one at x -2, both at z 3; ten ticks later their Future
        // copies are at x 32 and x 28.
        for (int x : new int[] {2, -2}) {
            said(game, "/setblock " + x + " 66 3 bridazo:cube_dropper", "/setblock " + x + " 67 3 bridazo:cube_dropper[half=upper]");
        }
        said(game, "/setblock 2 64 3 minecraft:stone", "tick 10", "hold bridazo:wrench");
        return game;
    }

    /** Sneak-clicks a Present dropper, then clicks a Future one; returns both messages. */
    private static String link(Game game, int past, int future) {
        // The Present dropper is picked with a sneak-click from 0 64 0; the player then teleports
        // into the Future box and clicks the Future dropper without sneaking.
        return said(game, "/tp 0 64 0", "sneak on", "use " + past + " 66 3", "sneak off", "/tp 30 64 0",
                "use " + future + " 66 3");
    }

    @Test
    void linkedDroppersOpenTogetherAndPairTheirCubes() {
        Game game = withDroppers();
        assertEquals("[action bar] Past Cube Dropper selected. Right-click its Future Cube Dropper to link it.\n"
                + "[action bar] Cube Droppers linked.", link(game, 2, 32));
        // The redstone block powers the Present dropper at 2 66 3; 21 ticks later one cube is in
        // each box, told apart by x below or above 10.
        said(game, "/setblock 3 66 3 minecraft:redstone_block", "tick 21");
        Entity past = alive(game, "bridazo:storage_cube").stream().filter(e -> e.func_226277_ct_() < 10).findFirst().get();
        Entity future = alive(game, "bridazo:storage_cube").stream().filter(e -> e.func_226277_ct_() > 10).findFirst().get();
        // Each cube stores the other's UUID in its persistent data, so the pair is linked both
        // ways.
        assertEquals(future.func_110124_au(), past.getPersistentData().func_186857_a("portalmodreloaded:future_cube_uuid"));
        assertEquals(past.func_110124_au(), future.getPersistentData().func_186857_a("portalmodreloaded:past_cube_uuid"));
        // The Future dropper's entity type is glacier:dirty_cube.
        assertEquals("glacier:dirty_cube", ((CubeDropperTileEntity) game.world.func_175625_s(new BlockPos(32, 66, 3)))
                .getEntityType().get().getRegistryName().toString());
    }

    @Test
    void dropperLinksRefuseWrongClicks() {
        Game game = withDroppers();
        game.run("/setblock 0 66 -20 bridazo:cube_dropper");
        // The dropper at z -20 lies outside any linked box, so selecting it is refused.
        assertEquals("[action bar] Cube Dropper must be inside a linked timeline.", said(game, "/tp 0 64 -18", "use 0 66 -20"));
        // A sneak-click on a Future dropper is refused; the Present one must be selected first.
        assertEquals("[action bar] Shift-right-click the Past Cube Dropper first.",
                said(game, "/tp 30 64 0", "sneak on", "use 32 66 3", "sneak off"));
        assertTrue(link(game, 2, 32).endsWith("Cube Droppers linked."));
        // Once 2 is linked to 32, relinking 2 to 28 and linking -2 to 32 are both refused.
        assertTrue(link(game, 2, 28).endsWith("That Past Cube Dropper already has a Future link."));
        assertTrue(link(game, -2, 32).endsWith("That Future Cube Dropper is already linked to another Past Dropper."));
        // A plain click on a Present dropper from the Present side is refused with a hint to pick
        // the Future dropper.
        assertEquals("[action bar] Select the Future Cube Dropper in the same timeline pair.", said(game, "/tp 0 64 0", "use 2 66 3"));
        assertTrue(link(game, 2, 32).endsWith("Those Cube Droppers are already linked."));
    }

    @Test
    void futurePlayersCannotFeedCubeDroppers() {
        Game game = withDroppers();
        // In the Future box, using a cube on the dropper adds no cube, while stone is placed at 32
        // 66 2, so only the cube use is refused.
        said(game, "/tp 30 64 0", "tick", "hold bridazo:storage_cube", "use 32 66 3 north", "hold minecraft:stone", "use 32 66 3 north");
        assertEquals(0, alive(game, "bridazo:storage_cube").size());
        assertEquals("Block{minecraft:stone}", game.world.func_180495_p(new BlockPos(32, 66, 2)).toString());
        // The same cube use on the Present dropper does add a cube.
        said(game, "/tp 0 64 0", "tick", "hold bridazo:storage_cube", "use 2 66 3 north");
        assertEquals(1, alive(game, "bridazo:storage_cube").size());
    }

    @Test
    void theDirtyRedirectionCubeItemPlacesTheCubeUnlessBlockedAndIsPickedBack() {
        Game game = Game.start();
        // No link is needed here; the stack starts at 2 and placing on top of the stone puts the
        // cube at the block centre 0.5 64.0 2.5.
        said(game, "/setblock 0 63 2 minecraft:stone", "hold portalmodreloaded:dirty_redirection_cube 2", "use 0 63 2 up");
        Entity cube = alive(game, "portalmodreloaded:dirty_redirection_cube").get(0);
        assertEquals("0.5 64.0 2.5", cube.func_226277_ct_() + " " + cube.func_226278_cu_() + " " + cube.func_226281_cx_());
        assertEquals(1, game.player().func_184614_ca().func_190916_E());
        // Head in a block: the click hits that block's north face, and the cell behind is taken.
        said(game, "/setblock 0 65 0 minecraft:stone", "/setblock 0 65 -1 minecraft:stone", "look 0 0", "use");
        assertEquals(1, game.player().func_184614_ca().func_190916_E());
        assertEquals(1, alive(game, "portalmodreloaded:dirty_redirection_cube").size());
        // A creative middle-click on the cube gives its item back in place of the held stone.
        said(game, "/setblock 0 65 0 minecraft:air", "hold minecraft:stone", "/gamemode creative", "middle 0 64 2");
        assertEquals("portalmodreloaded:dirty_redirection_cube",
                game.player().func_184614_ca().func_77973_b().getRegistryName().toString());
        said(game, "/setblock 1 63 2 minecraft:stone", "use 1 63 2 up");
        assertEquals(2, alive(game, "portalmodreloaded:dirty_redirection_cube").size());
        // The second placement adds a cube but leaves the stack at 1, since the player is now in
        // creative mode.
        assertEquals(1, game.player().func_184614_ca().func_190916_E());
    }
}
