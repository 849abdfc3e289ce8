/*
 * Builds worlds with Game.start and drives each one with command strings. It checks time gates
 * through block-state text, played sounds, action-bar messages and the permission flag in the
 * player's persistent NBT. gate places two facing two-block emitters and ticks once so that a
 * field can form between them. A few tests start a second Game so that a separate setup stays out
 * of the first world.
 */
package net.bridazo.reloaded.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import host.Game;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.reloaded.client.TimePortalPermissionHud;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** Time gate emitters, their field, passage permission and the gate rule of time portals. */
class TimeGateTest {
    /**
     * Boolean key in the player's persistent NBT; the tests check both that it is present and its
     * value, and they expect TimePortalPermissionHud.isEnabled to agree with it.
     */
    private static final String PERMISSION = "portalmodreloaded:time_portals_enabled";

    /**
     * The state's toString holds the block id and its properties, such as "active=true", which the
     * tests match with contains.
     */
    private static String block(Game game, int x, int y, int z) {
        return game.world.func_180495_p(new BlockPos(x, y, z)).toString();
    }

    private static boolean field(Game game, int x, int y, int z) {
        return block(game, x, y, z).contains("time_gate_field");
    }

    /** Two emitters at x -2 and 2, z 3, facing each other: upright, or flat (second half at z 4). */
    private static void gate(Game game, boolean flat) {
        // upper 0 places the lower half and 1 the upper one. Upright halves stack at y 64 and 65
        // on z 3. Flat halves both sit at y 64, with the upper half at z 4 and rotated=true, e.g.
        // "/setblock -2 64 4
        // portalmodreloaded:time_gate_emitter[facing=east,half=upper,rotated=true]".
        for (int upper = 0; upper <= 1; upper++) {
            String at = flat ? " 64 " + (3 + upper) : " " + (64 + upper) + " 3";
            String rest = ",half=" + (upper == 0 ? "lower" : "upper") + (flat ? ",rotated=true]" : "]");
            game.run("/setblock -2" + at + " portalmodreloaded:time_gate_emitter[facing=east" + rest);
            game.run("/setblock 2" + at + " portalmodreloaded:time_gate_emitter[facing=west" + rest);
        }
        game.run("tick");
    }

    private static CompoundNBT data(Game game) {
        return game.player().getPersistentData();
    }

    @Test
    void facingEmittersRaiseAFieldThatBreakingClears() {
        Game game = Game.start();
        // The stone at x -3 and 3 gives the emitter items faces to be placed against, so the
        // emitters land at -2 and 2.
        game.run("/setblock -3 64 3 minecraft:stone");
        game.run("/setblock 3 64 3 minecraft:stone");
        game.run("hold portalmodreloaded:time_gate_emitter 2");
        game.run("use -3 64 3 east");
        game.run("use 3 64 3 west");
        // The sound plays at the centre of block (0, 64, 3), the middle of the three-block gap x
        // -1..1.
        assertTrue(game.run("tick").contains("[sound] bridazo:fizzler.activate blocks 0.5 64.5 3.5"));
        for (int x = -1; x <= 1; x++) {
            assertTrue(block(game, x, 64, 3).contains("axis=x,rotated=false,half=lower"));
            assertTrue(block(game, x, 65, 3).contains("half=upper"));
        }
        assertTrue(block(game, -2, 64, 3).contains("active=true"));
        game.run("/setblock 2 64 3 minecraft:air");
        // Removing the east emitter's lower half clears the field and also removes that emitter's
        // upper half.
        assertFalse(field(game, 0, 64, 3) || field(game, 1, 65, 3) || block(game, 2, 65, 3).contains("emitter"));
    }

    @Test
    void indicatorsSwitchTheFieldAndABlockStopsIt() {
        Game game = Game.start();
        gate(game, false);
        // An unpowered indicator beside the west emitter takes the field down, and the redstone
        // block at z 5 brings it back.
        game.run("/setblock -2 64 4 bridazo:antline_indicator");
        assertTrue(game.run("tick").contains("[sound] bridazo:fizzler.deactivate blocks 0.5 64.5 3.5"));
        assertFalse(field(game, 0, 64, 3));
        game.run("/setblock -2 64 5 minecraft:redstone_block");
        game.run("tick");
        assertTrue(field(game, 0, 64, 3));
        // A timer beside the other emitter: on for its 100 ticks after a rising signal, then off.
        game.run("/setblock 2 65 2 bridazo:antline_timer");
        // An unpowered timer at the east emitter drops the field even though the indicator is
        // still powered.
        game.run("tick");
        assertFalse(field(game, 0, 64, 3));
        game.run("/setblock 2 65 1 minecraft:redstone_block");
        // After the rising signal, 99 ticks is still within the timer's 100 ticks and 101 is past
        // them.
        game.run("tick 99");
        assertTrue(field(game, 0, 65, 3));
        game.run("tick 2");
        assertFalse(field(game, 0, 65, 3));

        Game blocked = Game.start();
        // The stone at (0, 65, 3) is in the gap before the emitters go down, so no field forms and
        // the west emitter stays inactive.
        blocked.run("/setblock 0 65 3 minecraft:stone");
        gate(blocked, false);
        assertFalse(field(blocked, -1, 64, 3) || block(blocked, -2, 64, 3).contains("active=true"));
    }

    @Test
    void wrenchSwapsTheGateColours() {
        Game game = Game.start();
        gate(game, false);
        game.run("hold bridazo:wrench");
        // The starting colours are read first because the assertions compare against them, not
        // against fixed values.
        boolean first = block(game, -2, 64, 3).contains("inverted=true");
        boolean second = block(game, 2, 65, 3).contains("inverted=true");
        boolean field = block(game, 0, 64, 3).contains("inverted=true");
        assertTrue(game.run("use -2 65 3").contains("[action bar] Time Gate Colors Swapped"));
        assertEquals(!first, block(game, -2, 64, 3).contains("inverted=true"));
        assertEquals(!second, block(game, 2, 65, 3).contains("inverted=true"));
        // The swap lasts, whichever emitter is clicked, and the field keeps one colour.
        game.run("tick 2");
        assertEquals(!first, block(game, -2, 64, 3).contains("inverted=true"));
        assertEquals(!field, block(game, 0, 65, 3).contains("inverted=true"));
        // A swap from the other emitter flips everything back, so a second swap from either end
        // undoes the first.
        game.run("use 2 64 3");
        game.run("tick 2");
        assertEquals(first, block(game, -2, 64, 3).contains("inverted=true"));
        assertEquals(field, block(game, 0, 64, 3).contains("inverted=true"));

        game.run("/setblock 2 64 3 minecraft:air");
        assertTrue(game.run("use -2 64 3").contains("[action bar] Time Gate has no matching opposite emitter."));
    }

    @Test
    void walkingThroughTheFieldAllowsOrForbidsTimePortals() {
        Game game = Game.start();
        gate(game, false);
        // The field's green face is south: walking north (against it) enables, walking south disables.
        game.run("key w down");
        game.run("tick 20");
        // After the first crossing the key is written as false, not left absent.
        assertTrue(data(game).func_74764_b(PERMISSION));
        assertFalse(data(game).func_74767_n(PERMISSION) || TimePortalPermissionHud.isEnabled());
        // Yaw 180 faces north, so the player walks back through the field; turning to yaw 0 and
        // crossing again writes false.
        game.run("look 180 0");
        game.run("tick 20");
        assertTrue(data(game).func_74767_n(PERMISSION) && TimePortalPermissionHud.isEnabled());
        game.run("look 0 0");
        game.run("tick 20");
        assertFalse(data(game).func_74767_n(PERMISSION) || TimePortalPermissionHud.isEnabled());
    }

    @Test
    void flatFieldsDecideBySideAndStandingStillKeepsThePermission() {
        Game game = Game.start();
        gate(game, true);
        // The green face is down: below, reached through the orange face, forbids; above allows.
        assertTrue(block(game, 0, 64, 4).contains("rotated=true,half=upper,inverted=false"));
        // Teleports are enough: arriving at y 63, under the flat field, writes false, and moving
        // to y 64 writes true.
        game.run("/tp 0 63 3");
        game.run("tick");
        assertFalse(data(game).func_74767_n(PERMISSION));
        game.run("/tp 0 64 3");
        game.run("tick");
        assertTrue(data(game).func_74767_n(PERMISSION));

        Game still = Game.start();
        gate(still, false);
        // Arriving from z 1 in the field at z 3 writes false. /timeportal allow then sets true,
        // and five more ticks standing in the field leave it true.
        still.run("/tp 0 64 1");
        still.run("tick");
        still.run("/tp 0 64 3");
        still.run("tick");
        assertFalse(data(still).func_74767_n(PERMISSION));
        still.run("/timeportal allow");
        still.run("tick 5");
        assertTrue(data(still).func_74767_n(PERMISSION));
    }

    @Test
    void aNormalShotThroughAFieldIsRefused() {
        Game game = Game.start();
        // The three-high lunecast column at z 6, beyond the gate, is the surface the gun would
        // hit.
        for (int y = 64; y <= 66; y++) game.run("/setblock 0 " + y + " 6 bridazo:lunecast");
        gate(game, false);
        game.run("hold bridazo:portal_gun");
        // run returns the lines printed for that command, so the miss sound is looked for in the
        // shot's own output.
        List<String> shot = game.run("press left");
        game.run("release left");
        assertTrue(shot.contains("[sound] bridazo:portalgun.miss players 0.5 64.0 0.5"));
        assertTrue(game.world.entities().stream().noneMatch(entity -> entity instanceof PortalEntity));
        // Removing one emitter drops the field, and the shot made five ticks later creates a
        // PortalEntity.
        game.run("/setblock -2 64 3 minecraft:air");
        game.run("tick 5");
        game.run("press left");
        game.run("release left");
        assertTrue(game.world.entities().stream().anyMatch(entity -> entity instanceof PortalEntity));
    }
}
