/*
 * Checks timeline regions built from temporal anchors with the wrench. Two anchors make a draft
 * box, and a draft is linked to a second box either by placing a copied blueprint or by joining
 * two finished drafts. Linked boxes can then be resized, moved and removed. Each test places
 * anchors with /setblock, drives the player with command strings, and checks chat output, block
 * states and the TimelineData kept for the world. presentDraft and linked assign a new Game to
 * game, so each call begins from a fresh world.
 */
package net.bridazo.reloaded.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import host.Game;
import net.bridazo.reloaded.client.TimelineOverlayRenderer;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.network.TimelineResizePacket;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** Timeline regions made, linked, resized, moved and removed with the base wrench. */
class TimelineRegionTest {
    /**
     * Set by each test, or by presentDraft, before any helper runs; the helpers use whichever
     * world was started last.
     */
    private Game game;

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Joins each command's output lines with a newline after every line, so one contains can
        // check messages from a whole sequence.
        for (String line : lines) out.append(String.join("\n", game.run(line))).append('\n');
        return out.toString();
    }

    private String block(int x, int y, int z) {
        return game.world.func_180495_p(new BlockPos(x, y, z)).toString();
    }

    private void anchors(String state, int... xyz) {
        // Coordinates come as x, y, z triples, so the array length must be a multiple of 3. state
        // is a blockstate suffix such as "[period=future]", or empty for the default.
        for (int i = 0; i < xyz.length; i += 3) {
            run("/setblock " + xyz[i] + " " + xyz[i + 1] + " " + xyz[i + 2] + " portalmodreloaded:temporal_anchor" + state);
        }
    }

    private TimelineData.TimelineLink link() {
        // Returns only the first link, and iterator().next() throws on an empty set, so callers
        // use it only after a link exists.
        return data().getLinks().iterator().next();
    }

    private TimelineData data() {
        return TimelineData.get(game.world);
    }

    /** A Present draft (0,64,2)-(3,66,3) with stone at (1,65,3); the player faces east at the end. */
    private String presentDraft() {
        game = Game.start();
        // The anchors at (0,64,3) and (3,66,2) span min (0,64,2) to max (3,66,3). The stone at
        // (1,65,3) lies inside, so copies of it can be checked.
        anchors("", 0, 64, 3, 3, 66, 2);
        // The first anchor is clicked twice and the second click must not repeat the Position 2
        // message; the click on the other anchor then closes the box.
        return run("/give @s bridazo:wrench", "/setblock 1 65 3 minecraft:stone", "use 0 64 3 north",
                "use 0 64 3 north", "use 3 66 2 west");
    }

    /** The draft linked to the Future box (11,64,2)-(14,66,3) through the blueprint. */
    private void linked() {
        presentDraft();
        run("use 3 66 2 west", "look 0 -90", "use");
    }

    @Test
    void twoAnchorsSelectAPresentBoxSentToTheClient() {
        String out = presentDraft();
        // Splitting on the message and subtracting one counts its occurrences. Every output line
        // ends with a newline, so no trailing empty part is dropped.
        assertEquals(1, out.split("Timeline Position 2 Set: 0, 64, 3. Select the other anchor for Position 1.").length - 1);
        assertTrue(out.contains("Present timeline bounding box set."));
        TimelineData.TimelineDraft draft = data().findDraftAtAnchor(new BlockPos(3, 66, 2));
        // The draft is stored as TimelinePeriod.PAST although the messages call it Present.
        assertEquals(TimelinePeriod.PAST, draft.period);
        assertEquals(new BlockPos(0, 64, 2), draft.min);
        // The drawn box is the block bounds x 0..4, y 64..67 and z 2..4, grown by 0.003 on each
        // side.
        assertTrue(run("frame").contains("box -0.003,63.997,1.997 -> 4.003,67.003,4.003 rgba=0.10,0.95,1.00"));
    }

    @Test
    void sneakingOnAFutureDraftMakesItPresent() {
        game = Game.start();
        anchors("[period=future]", 0, 64, 3, 3, 66, 2);
        run("/give @s bridazo:wrench", "use 0 64 3", "attack 3 66 2");
        assertEquals(TimelinePeriod.FUTURE, data().findDraftAtAnchor(new BlockPos(0, 64, 3)).period);
        assertTrue(run("sneak on", "use 3 66 2").contains("Both anchors are now a Present timeline bounding box."));
        assertEquals(TimelinePeriod.PAST, data().findDraftAtAnchor(new BlockPos(0, 64, 3)).period);
        // Converting rewrites both anchor blocks to period=past, not only the stored draft.
        assertTrue(block(0, 64, 3).endsWith("[period=past]") && block(3, 66, 2).endsWith("[period=past]"));
        run("sneak off");
    }

    @Test
    void blueprintMovesWithAltScrollAndIsPlacedAsALinkedCopy() {
        presentDraft();
        assertTrue(run("use 3 66 2 west").contains("Future preview: Alt + Scroll to move."));
        assertTrue(TimelineOverlayRenderer.hasFutureBlueprint());
        // One Alt + scroll step of -1 puts the blueprint's min at x 12, so the stone from (1,65,3)
        // appears at (13,65,3), shifted by the same 12 blocks.
        run("aim 11 65 3 west", "key alt down", "scroll -1", "key alt up", "look 0 -90");
        assertTrue(run("use").contains("Future timeline created and linked."));
        assertFalse(TimelineOverlayRenderer.hasFutureBlueprint());
        assertEquals(new BlockPos(12, 64, 2), link().futureMin);
        assertEquals("Block{minecraft:stone}", block(13, 65, 3));
        // The future anchors at (12,64,2) and (15,66,3) keep the box four blocks wide, as x 0..3
        // was.
        assertTrue(block(12, 64, 2).endsWith("[period=future]") && block(15, 66, 3).endsWith("[period=future]"));
    }

    @Test
    void twoFinishedDraftsLinkWithoutCopyOnlyWhenSizesMatch() {
        game = Game.start();
        // The first pair is linked at once by /pmodr link, and the second makes a 3x2x2 box. The
        // future pairs give a 3x2x2 box at x 3..5 and a 2x2x2 box at x -3..-2.
        anchors("", 0, 64, 10, 30, 64, 30, 0, 64, 3, 2, 65, 4);
        anchors("[period=future]", 3, 64, -2, 5, 65, -1, -3, 64, -2, -2, 65, -1);
        run("/give @s bridazo:wrench", "/pmodr link 0 64 10 30 64 30", "/setblock 1 64 4 minecraft:stone",
                "use 3 64 -2", "use 5 65 -1", "attack -3 64 -2", "use -2 65 -1", "use 0 64 3", "use 2 65 4");
        assertTrue(run("use 0 64 3").contains("Temporal field selected. Right-click the opposite field to link."));
        assertTrue(run("use -3 64 -2").contains("Temporal fields must have matching sizes before they can link."));
        String out = run("use 0 64 3", "use 5 65 -1");
        assertTrue(out.contains("Present and Future temporal fields linked."));
        // Joining finished drafts copies nothing: (4,64,-1), the stone's spot under the (+3, 0,
        // -5) offset between the boxes, stays air.
        assertEquals("Block{minecraft:air}", block(4, 64, -1));
        // (5,64,-2) held no anchor before; after linking it holds a future anchor at that corner
        // of the box.
        assertTrue(block(5, 64, -2).endsWith("[period=future]"));
    }

    @Test
    void twoCompleteSelectionsLink() {
        game = Game.start();
        anchors("", 0, 64, 3, 2, 65, 4, -2, 64, 2);
        anchors("[period=future]", 3, 64, -2, 5, 65, -1, -3, 64, -1);
        run("/give @s bridazo:wrench", "use 0 64 3", "use 2 65 4");
        // (-2,64,2) is a lone anchor. Clicking it while only the Present pair is set asks for the
        // Future pair.
        assertTrue(run("use -2 64 2").contains("Set the two Future anchors next."));
        run("use 3 64 -2", "use 5 65 -1");
        assertTrue(run("use -2 64 2").contains("Present timeline selected. Right-click the other timeline to link it."));
        assertTrue(run("use -3 64 -1").contains("Present and Future timelines linked."));
        assertEquals(new BlockPos(3, 64, -2), link().futureMin);
    }

    @Test
    void altScrollAndRegionMarkersResizeBothBoxes() {
        linked();
        // Facing yaw 0, one Alt + scroll step of -1 moves both boxes' min z from 2 to 1. The
        // corner anchors follow and leave (0,64,2) as air.
        run("look 0 0", "key alt down", "scroll -1", "key alt up");
        assertTrue(block(0, 64, 1).endsWith("[period=past]") && block(11, 64, 1).endsWith("[period=future]"));
        assertEquals("Block{minecraft:air}", block(0, 64, 2));
        // With markers at both new min corners, clicking the past marker's north face moves both
        // min z values to 0. The future marker then sits one block north, at (11,64,0).
        run("/setblock 0 64 1 portalmodreloaded:past_region_marker", "/setblock 11 64 1 portalmodreloaded:future_region_marker",
                "use 0 64 1 north");
        assertEquals(0, link().pastMin.func_177952_p());
        assertEquals(0, link().futureMin.func_177952_p());
        assertEquals("Block{portalmodreloaded:future_region_marker}", block(11, 64, 0));
    }

    @Test
    void sneakOnAFutureCornerMovesTheFutureBox() {
        linked();
        run("/tp 8 64 3", "sneak on");
        assertTrue(run("use 11 64 2").contains("Future reposition: Alt + Scroll to move."));
        // Yaw -90 faces east (+x), so the step shifts the Future box from x 11 to 12. The stone
        // moves from (12,65,3) to (13,65,3) and the old corner (11,64,2) is cleared.
        run("sneak off", "look -90 0", "key alt down", "scroll -1", "key alt up", "look 0 -90");
        assertTrue(run("use").contains("Future timeline rebuilt and linked."));
        assertEquals(new BlockPos(12, 64, 2), link().futureMin);
        assertEquals("Block{minecraft:air}", block(11, 64, 2));
        assertEquals("Block{minecraft:stone}", block(13, 65, 3));
    }

    @Test
    void breakingAnAnchorRemovesItsLinkOrDraft() {
        linked();
        UUID pair = UUID.randomUUID();
        data().registerTimePortal(pair, link());
        // Breaking one anchor also removes the other corner anchors of both boxes, such as
        // (3,66,3) and (14,66,3), and forgets the registered portal pair.
        run("slot 1", "attack 0 64 2");
        assertFalse(data().getLinks().iterator().hasNext());
        assertFalse(data().isTimePortalPair(pair));
        assertEquals("Block{minecraft:air}", block(3, 66, 3));
        assertEquals("Block{minecraft:air}", block(14, 66, 3));
        anchors("", -2, 64, 1, -1, 65, -1);
        // A draft made with slot 0 and broken at one anchor also loses its other anchor at
        // (-1,65,-1).
        run("slot 0", "use -2 64 1", "use -1 65 -1", "slot 1", "attack -2 64 1");
        assertFalse(data().getDrafts().iterator().hasNext());
        assertEquals("Block{minecraft:air}", block(-1, 65, -1));
    }

    @Test
    void missingCornerAnchorsReturnNearPlayersAndAtLogin() {
        linked();
        // Forty ticks with a player at (1,64,2) restore the removed corner anchor.
        run("/setblock 0 64 2 minecraft:air", "/tp 1 64 2", "tick 40");
        assertTrue(block(0, 64, 2).endsWith("[period=past]"));
        run("/setblock 14 66 3 minecraft:air");
        // A second player's login restores the Future corner (14,66,3) with no ticks run.
        game.server.func_184103_al().login(new ServerPlayerEntity(game.server, game.world, "Other"));
        assertTrue(block(14, 66, 3).endsWith("[period=future]"));
    }

    @Test
    void wrongInputsAreRefused() {
        presentDraft();
        run("use 3 66 2 west", "/tp 0 64 3", "look -90 0", "key alt down");
        // Eight scroll steps from beside the Present box push the blueprint into an overlap, which
        // placement refuses with the wrench fail sound.
        for (int i = 0; i < 8; i++) run("scroll 1");
        String out = run("key alt up", "look 0 -90", "use");
        assertTrue(out.contains("Timeline denied: that overlap would fracture the space-time continuum!"));
        assertTrue(out.contains("bridazo:wrench.fail"));
        assertTrue(run("sneak on", "use").contains("Temporal field selection cancelled."));
        assertFalse(TimelineOverlayRenderer.hasFutureBlueprint());

        run("sneak off");
        // linked starts a fresh world, so the earlier refusals leave nothing behind.
        linked();
        String taken = run("use 0 64 2");
        assertTrue(taken.contains("That Temporal Anchor already belongs to a timeline.") && taken.contains("wrench.fail"));
        run("slot 1");
        // The packet goes straight to the server; with slot 1 selected the Present min z stays at
        // 2, so the resize is not applied.
        ModNetwork.CHANNEL.sendToServer(new TimelineResizePacket(new BlockPos(0, 65, 2), Direction.NORTH, 1));
        run("tick");
        assertEquals(2, link().pastMin.func_177952_p());
    }
}
