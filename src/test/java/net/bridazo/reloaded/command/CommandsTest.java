/*
 * Runs the mod's commands as a player and from the console, and compares the exact reply lines as
 * well as the world, player and client state they change. Each test starts its own game. The link
 * helper places both anchors before linking, and frame joins one drawn frame into a single string.
 * The last test drops the player's permission level to 0 to check which commands become unknown
 * and which still run.
 */
package net.bridazo.reloaded.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import host.Game;
import net.bridazo.reloaded.client.TimePortalPermissionHud;
import net.bridazo.reloaded.timeline.TimelineData;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** /cat, /lock, /pmodr, /timeline and /timeportal typed at the console. */
class CommandsTest {
    /**
     * NO_ANCHORS is the reply both for two equal positions and for positions without anchors;
     * OUTSIDE is the reply when removal is asked for outside any field.
     */
    private static final String NO_ANCHORS = "[chat] Place two Temporal Anchors first, then provide their two different positions.";
    private static final String OUTSIDE = "[chat] You are not inside a linked temporal field.";

    private static List<String> said(String... lines) {
        return Arrays.asList(lines);
    }

    private static void run(Game game, String... lines) {
        for (String line : lines) game.run(line);
    }

    private static String frame(Game game) {
        return String.join("\n", game.run("frame"));
    }

    private static List<String> link(Game game, String past, String future) {
        run(game, "/setblock " + past + " portalmodreloaded:temporal_anchor", "/setblock " + future + " portalmodreloaded:temporal_anchor");
        return game.run("/pmodr link " + past + " " + future);
    }

    @Test
    void catOpensTheAlbumWhichPagesToSixty() {
        Game game = Game.start();
        assertEquals(said("[screen] 60 Pictures of Wrenna's Cat"), game.run("/cat"));
        String frame = frame(game);
        // (?s) lets .* cross lines, while [^\n]* keeps the match within the Previous button's own
        // record line, so active=false must belong to that button.
        assertTrue(frame.contains("text \"1 / 60\"") && frame.matches("(?s).*\"< Previous\"[^\n]*active=false.*"));
        assertEquals(said("[error] no active button \"< Previous\""), game.run("button < Previous"));
        for (int page = 1; page < 60; page++) game.run("button Next >");
        frame = frame(game);
        assertTrue(frame.contains("text \"60 / 60\"") && frame.matches("(?s).*\"Next >\"[^\n]*active=false.*"));
        assertEquals(said("[error] no active button \"Next >\""), game.run("button Next >"));
    }

    @Test
    void lockHoldsMovementAndHeadForTimeTimesTwentyTicks() {
        Game game = Game.start();
        // One second is 20 ticks. During them, w, a and shift leave func_226281_cx_ at 0.5 and yaw
        // at 0, and the player does not sneak. On tick 21 the position changes and sneaking
        // resumes.
        assertEquals(said("[chat] Locked 1 player for 1 second. Head movement locked."), game.run("/lock @s 1 false"));
        run(game, "key w down", "key a down", "key shift down", "look 90 10", "tick 20");
        assertEquals(0.5D, game.player().func_226281_cx_());
        assertEquals(0.0F, game.player().field_70177_z);
        assertFalse(game.client.field_71439_g.func_225608_bj_());
        game.run("tick");
        assertTrue(game.player().func_226281_cx_() > 0.5D);
        assertTrue(game.client.field_71439_g.func_225608_bj_());
        double z = game.player().func_226281_cx_();
        // With true as the last argument the head turns to yaw 90 while func_226281_cx_ stays
        // where it was.
        assertEquals(said("[chat] Locked 1 player for 2 seconds. Head movement allowed."), game.run("/lock @s 2 true"));
        run(game, "look 90 10", "tick");
        assertEquals(z, game.player().func_226281_cx_());
        assertEquals(90.0F, game.player().field_70177_z);
        // Releases the keys and runs the full 40 ticks of the two-second lock.
        run(game, "key w up", "key a up", "key shift up", "tick 40");
    }

    @Test
    void linkTiesTwoAnchorsAndStatusFollowsThePlayer() {
        Game game = Game.start();
        // Linking stores Present to Future in TimelineData. The status reply depends on where the
        // player stands: it reads Future after a teleport next to the Future anchor and one tick.
        assertEquals(said("[chat] Timeline linked: Present BlockPos{x=0, y=64, z=3} -> Future BlockPos{x=40, y=64, z=3}. "
                + "The 17 x 17 x 17 cube around the Present anchor now mirrors forward."), link(game, "0 64 3", "40 64 3"));
        assertEquals(new BlockPos(40, 64, 3), TimelineData.get(game.world).getLinkedAnchor(new BlockPos(0, 64, 3)));
        assertEquals(said("[chat] Your active timeline is Present."), game.run("/pmodr status"));
        run(game, "/tp 40 65 3", "tick");
        assertEquals(said("[chat] Your active timeline is Future."), game.run("/timeline status"));

        // Equal positions and positions without anchors give the same refusal, and neither leaves
        // a link.
        assertEquals(said(NO_ANCHORS), link(game, "5 64 5", "5 64 5"));
        assertEquals(said(NO_ANCHORS), game.run("/pmodr link 5 64 5 9 64 9"));
        assertNull(TimelineData.get(game.world).getLinkedAnchor(new BlockPos(5, 64, 5)));
    }

    @Test
    void removeDropsTheRegionAroundThePlayerOnly() {
        Game game = Game.start();
        run(game, "/give @s bridazo:wrench", "/setblock 0 64 2 portalmodreloaded:temporal_anchor",
                "/setblock 2 66 3 portalmodreloaded:temporal_anchor", "use 0 64 2 north", "use 2 66 3 west",
                "use 0 64 2 north", "look 0 -90", "use");
        // Before the teleport, remove reports that the player is outside. At 1 65 2 the field is
        // removed, findLinkContaining no longer finds it, and a second remove reports outside
        // again.
        assertEquals(said(OUTSIDE), game.run("/pmodr remove"));
        game.run("/tp 1 65 2");
        assertTrue(game.run("/timeline remove").contains("[chat] This temporal field was removed. Its linked field remains unlinked."));
        assertNull(TimelineData.get(game.world).findLinkContaining(new BlockPos(1, 65, 2), 0));
        assertEquals(said(OUTSIDE), game.run("/pmodr remove"));
    }

    @Test
    void timeportalSetsTheFlagAndTellsTheClient() {
        Game game = Game.start();
        // deny and allow set a boolean under portalmodreloaded:time_portals_enabled in persistent
        // data, and the client HUD flag follows it.
        assertEquals(said("[chat] Time Portal placement disabled."), game.run("/timeportal deny"));
        assertFalse(game.player().getPersistentData().func_74767_n("portalmodreloaded:time_portals_enabled"));
        assertFalse(TimePortalPermissionHud.isEnabled());
        assertEquals(said("[chat] Time Portal placement enabled."), game.run("/timeportal allow"));
        assertTrue(game.player().getPersistentData().func_74767_n("portalmodreloaded:time_portals_enabled"));
        assertTrue(TimePortalPermissionHud.isEnabled());
    }

    @Test
    void wrongSourcesArgumentsAndLevelsAreRefused() {
        Game game = Game.start();
        // Each command refuses a console source with its own wording, and /cat leaves no screen
        // open. A lock time of 0 and an unknown player name are rejected in chat.
        assertEquals(said("[console] A player is required to run this command here"), game.run("console /cat"));
        assertNull(game.client.field_71462_r);
        assertEquals(said("[console] Run this command as a player."), game.run("console /pmodr status"));
        assertEquals(said("[console] Run this command while inside a temporal field."), game.run("console /timeline remove"));
        assertEquals(said("[console] Run this command as a player."), game.run("console /timeportal allow"));
        assertEquals(said("[chat] Integer must not be less than 1, found 0 at position 8: lock @s <--[HERE]"), game.run("/lock @s 0 true"));
        assertEquals(said("[chat] No player was found"), game.run("/lock Nobody 3 true"));

        // At level 0 the four gated commands parse as unknown, while /cat still opens its screen.
        game.player().setPermissionLevel(0);
        for (String command : new String[] {"/lock @s 1 true", "/pmodr status", "/timeline status", "/timeportal allow"}) {
            assertEquals(said("[chat] Unknown or incomplete command, see below for error at position 0: <--[HERE]"), game.run(command));
        }
        assertEquals(said("[screen] 60 Pictures of Wrenna's Cat"), game.run("/cat"));
    }
}
