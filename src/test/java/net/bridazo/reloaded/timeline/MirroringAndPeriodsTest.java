/*
 * Tests that Present blocks mirror into the linked Future box, that the player's period follows
 * boxes, time portals and respawns, and that portal-gun pairs are kept per period. linked() always
 * builds two 17-block boxes offset by x + 40 and then runs any extra set-up lines. run() joins the
 * text form of each line's printed list into one string, so checks use contains rather than exact
 * matches. block() gives a block state as text in the form the assertions compare.
 */
package net.bridazo.reloaded.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import host.Game;
import net.bridazo.common.sorted.antline.AntlineTileEntity;
import net.bridazo.common.sorted.cube.Cube;
import net.bridazo.common.sorted.portal.ClientPortalManager;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.reloaded.client.LastFiredPortalState;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** Present-to-Future mirroring, the player's period and one portal-gun pair per period. */
class MirroringAndPeriodsTest {
    /**
     * Assigned by linked() at the start of every test; all helpers read it.
     */
    private Game game;

    /** A 17-block box around 0 60 0 mirrored into the one around 40 60 0 (x + 40). */
    private void linked(String... lines) {
        game = Game.start();
        // The anchors at x 0 and x 40 fix the mirror offset: Present x maps to Future x + 40 at
        // the same y and z.
        run("/setblock 0 60 0 portalmodreloaded:temporal_anchor", "/setblock 40 60 0 portalmodreloaded:temporal_anchor",
                "/pmodr link 0 60 0 40 60 0");
        run(lines);
    }

    private String run(String... lines) {
        StringBuilder printed = new StringBuilder();
        // game.run returns a list, so appending adds that list's bracketed text form; only
        // substring checks on the result are reliable.
        for (String line : lines) printed.append(game.run(line));
        return printed.toString();
    }

    private String block(int x, int y, int z) {
        // The state's text form is "Block{id}" followed by any properties in brackets, which is
        // what the assertions compare against.
        return game.world.func_180495_p(new BlockPos(x, y, z)).toString();
    }

    private String period() {
        return run("/timeline status");
    }

    @Test
    void presentChangesAppearInTheFutureAndNeverGoBack() {
        // The door goes on top of the stone at 0 63 3; two ticks give the mirror time to copy the
        // stone and both door halves to x 40.
        linked("/setblock 0 63 3 minecraft:stone", "hold bridazo:chamber_door", "use 0 63 3 up", "tick 2");
        assertEquals("Block{minecraft:stone}", block(40, 63, 3));
        assertEquals("Block{bridazo:chamber_door}[half=lower,facing=south,open=false]", block(40, 64, 3));
        assertEquals("Block{bridazo:chamber_door}[half=upper,facing=south,open=false]", block(40, 65, 3));
        // Breaking the Present door clears both Future halves as well.
        run("attack 0 64 3", "tick 2");
        assertEquals("Block{minecraft:air}Block{minecraft:air}", block(40, 64, 3) + block(40, 65, 3));
        // Blocks set inside the Future box, including one next to the Future anchor, do not appear
        // in the Present box.
        run("/setblock 40 63 5 minecraft:glass", "/setblock 40 60 1 minecraft:glass", "tick 2");
        assertEquals("Block{minecraft:air}", block(0, 63, 5));
        assertEquals("Block{minecraft:air}", block(0, 60, 1));
    }

    @Test
    void statesFollowTheMirrorRules() {
        // Power is not carried over; a state-only change of a plain block stays in the Present.
        linked("/setblock 0 63 2 minecraft:lever[powered=true]", "tick 2");
        assertEquals("Block{minecraft:lever}[powered=false]", block(40, 63, 2));
        // The Present lever is switched off while the Future one is switched on; the Future lever
        // stays on, so a state-only change is not copied.
        run("/setblock 0 63 2 minecraft:lever[powered=false]", "/setblock 40 63 2 minecraft:lever[powered=true]", "tick 2");
        assertEquals("Block{minecraft:lever}[powered=true]", block(40, 63, 2));
        // Lunecast keeps every property, also on a state-only change.
        run("/setblock 0 63 1 portalmodreloaded:tpo_lunecast", "tick 2",
                "/setblock 0 63 1 portalmodreloaded:tpo_lunecast[time_portal_active=true]", "tick 2");
        assertTrue(block(40, 63, 1).contains("time_portal_active=true"), block(40, 63, 1));
        // Antlines arrive as dots; anchors in the Future are never overwritten.
        run("/setblock 2 62 2 minecraft:stone", "hold bridazo:antline", "use 2 62 2 up", "tick 2");
        AntlineTileEntity future = (AntlineTileEntity) game.world.func_175625_s(new BlockPos(42, 63, 2));
        assertTrue(future.getSideMap().get(Direction.DOWN).dot);
        // Replacing the Present anchor with stone leaves the Future anchor, still in its future
        // period state.
        run("/setblock 0 60 0 minecraft:stone", "tick 2");
        assertEquals("Block{portalmodreloaded:temporal_anchor}[period=future]", block(40, 60, 0));
        // Copied tile data keeps the Future tile at its own position.
        run("/setblock 3 63 4 portalmodreloaded:time_gate_emitter", "tick 2");
        // The emitter's Future tile entity reports its own position, 43 63 4, not the Present one
        // at 3 63 4.
        assertEquals(new BlockPos(43, 63, 4), game.world.func_175625_s(new BlockPos(43, 63, 4)).func_174877_v());
    }

    @Test
    void periodFollowsBoxesAndTimePortalEndsAndSurvivesRespawn() {
        // The player starts inside the Future box around x 40.
        linked("/tp 40 64 0", "tick");
        assertTrue(period().contains("Your active timeline is Future."));
        // x 20 lies in neither box (x -8..8 or 32..48); the Future period remains there and also
        // after death and respawn.
        run("/tp 20 64 0", "tick", "/kill @s", "respawn", "tick");
        assertTrue(period().contains("Future"));
        run("/tp 0 64 0", "tick");
        assertTrue(period().contains("Present"));
        // A time portal on the outer face of the box: passing its PRIMARY end leads to the Future end.
        run("/setblock 8 64 0 bridazo:lunecast", "/setblock 8 65 0 bridazo:lunecast", "/tp 10 64 0", "tick 2",
                "hold portalmodreloaded:triple_portal_gun", "aim 8 64 0 east", "middle", "look 90 0", "key w down",
                "tick 10", "key w up");
        // Walking through the PRIMARY end puts the player past x 49, beyond the Future end at x 48
        // (8 + 40).
        assertTrue(game.player().func_226277_ct_() > 49.0D);
        assertTrue(period().contains("Future"));
        // Walking the same way again brings the player back through the pair to below x 20, in the
        // Present.
        run("look 90 0", "key w down", "tick 20", "key w up");
        assertTrue(game.player().func_226277_ct_() < 20.0D);
        assertTrue(period().contains("Present"));
        // Changing period fizzles a carried Present cube.
        run("/setblock 12 63 2 minecraft:stone", "hold bridazo:storage_cube", "use 12 63 2 up");
        Entity cube = game.world.entities().stream().filter(entity -> entity instanceof Cube).findFirst().get();
        // The Present cube is mounted on the player so it travels with them through the teleport
        // into the Future box.
        cube.func_184220_m(game.player());
        assertTrue(run("/tp 40 64 0", "tick").contains("[sound] bridazo:entity.fizzle"));
        assertFalse(cube.func_70089_S());
    }

    @Test
    void eachGunKeepsOnePairPerPeriod() {
        // Two Present walls at x -2 and x 2; the normal gun fires its left shot at the first and
        // its right shot at the second, with ticks for mirroring.
        linked("/setblock -2 63 4 bridazo:lunecast", "/setblock -2 63 5 bridazo:lunecast", "/setblock 2 63 4 bridazo:lunecast",
                "/setblock 2 63 5 bridazo:lunecast", "tick", "hold bridazo:portal_gun", "aim -2 63 4 up", "press left",
                "release left", "tick 10", "aim 2 63 4 up", "press right", "release right", "tick 20");
        CompoundNBT tag = game.player().func_184614_ca().func_77978_p();
        UUID present = tag.func_186857_a("portalmodreloaded:present_gun_uuid");
        UUID future = tag.func_186857_a("portalmodreloaded:future_gun_uuid");
        // In the Present the gun's active gunUUID is its Present UUID; the Future pair has a
        // separate UUID.
        assertEquals(present, tag.func_186857_a("gunUUID"));
        assertNotEquals(present, future);
        // The Future ends are the mirrored shots: -2 + 40 + 0.5 = 38.5 and 2 + 40 + 0.5 = 42.5.
        assertEquals(38.5D, PortalManager.getInstance().get(future, PortalEnd.PRIMARY).func_226277_ct_());
        assertEquals(42.5D, PortalManager.getInstance().get(future, PortalEnd.SECONDARY).func_226277_ct_());
        assertNotNull(ClientPortalManager.getInstance().get(future, PortalEnd.SECONDARY));
        // The last end fired in the Present is the right-click SECONDARY end, kept under the PAST
        // key.
        assertEquals(PortalEnd.SECONDARY, LastFiredPortalState.get(TimelinePeriod.PAST));
        // Both Future ends were copied again at once, so the Future mark stays on the first end.
        assertEquals(PortalEnd.PRIMARY, LastFiredPortalState.get(TimelinePeriod.FUTURE));
        // Entering the Future box switches the gun's active gunUUID to the Future UUID and the
        // client's current period to FUTURE.
        run("/tp 40 64 0", "tick");
        assertEquals(future, game.player().func_184614_ca().func_77978_p().func_186857_a("gunUUID"));
        assertEquals(TimelinePeriod.FUTURE, LastFiredPortalState.getCurrentPeriod());
    }
}
