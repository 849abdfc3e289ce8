/*
 * Exercises client rendering and input through one recorded frame. Each test starts a world with
 * fixed client options, runs scripted input lines, asks for a frame, and looks for exact draw
 * records such as line boxes, texture blits, text and buttons. The wrench tests build a Present
 * draft from two anchors and follow it through its blueprint and Future stages. The gun tests
 * check the three crosshair arcs, and the rest cover renderer binding, the album screen and
 * pick-block.
 */
package net.bridazo.reloaded.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import host.Game;
import net.bridazo.common.sorted.portalgun.PortalGunCrosshairRenderer;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.timeline.TimelinePeriod;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.RenderTypeLookup;
import org.junit.jupiter.api.Test;

/** The client's drawing (one frame's record) and input. */
class ClientDrawingTest {
    /**
     * The expected Present box spans blocks x 0..3, y 64..66 and z 2..3, widened by 0.003 on every
     * side. The two Future boxes have the same size starting at x 11 and differ only in colour:
     * amber while a blueprint, orange once linked.
     */
    private static final String ARC = "blit texture=portalmodreloaded:textures/gui/portalgun_crosshair_";
    private static final String PRESENT = "box -0.003,63.997,1.997 -> 4.003,67.003,4.003 rgba=0.10,0.95,1.00,0.90";
    private static final String BLUEPRINT = "box 10.997,63.997,1.997 -> 15.003,67.003,4.003 rgba=1.00,0.75,0.10,0.90";
    private static final String FUTURE = "box 10.997,63.997,1.997 -> 15.003,67.003,4.003 rgba=1.00,0.45,0.05,0.90";

    /** A fresh world with default client options, then the lines run. */
    private static Game start(String... lines) {
        Game game = Game.start();
        // Pins the options the frame records depend on: fancy graphics, the vanilla crosshair off,
        // first-person view and alt released. Saved options and test order then cannot change the
        // output.
        run(game, "option graphics fancy", "option crosshair false", "option view first_person", "key alt up");
        run(game, lines);
        return game;
    }

    /** A wrench and a Present draft over 0..3 64..66 2..3 (its Future preview goes 8 blocks east). */
    private static Game draft(String... lines) {
        // The two uses select the corners in turn, leaving a draft that spans x 0..3, y 64..66 and
        // z 2..3.
        Game game = start("/give @s bridazo:wrench", "/setblock 0 64 3 portalmodreloaded:temporal_anchor",
                "/setblock 3 66 2 portalmodreloaded:temporal_anchor", "use 0 64 3 north", "use 3 66 2 west");
        run(game, lines);
        return game;
    }

    private static void run(Game game, String... lines) {
        for (String line : lines) game.run(line);
    }

    private static String frame(Game game) {
        // Joins the frame lines with newlines, so one contains call can match several consecutive
        // records, as the draw lines checks do.
        return String.join("\n", game.run("frame"));
    }

    private static void column(Game game, int x) {
        for (int y = 64; y <= 66; y++) game.run("/setblock " + x + " " + y + " 3 bridazo:lunecast");
    }

    @Test
    void wrenchShowsDraftBlueprintAndLinkBoxes() {
        Game game = draft();
        assertTrue(frame(game).contains("draw lines (1)\n  " + PRESENT));
        game.run("use 3 66 2 west");
        // A second use on the second corner adds the blueprint box. From then on the Present box
        // record carries a translate of -0.5, -65.62, -0.5, which is part of the expected text.
        assertTrue(frame(game).contains("draw lines (2)\n  " + PRESENT + " translate=-0.500,-65.620,-0.500\n  " + BLUEPRINT));
        // Using at pitch -90 turns the blueprint into the Future link; only the second box's
        // colour changes.
        run(game, "look 0 -90", "use", "look 0 0");
        assertTrue(frame(game).contains("draw lines (2)\n  " + PRESENT + " translate=-0.500,-65.620,-0.500\n  " + FUTURE));
    }

    @Test
    void overlayNeedsAWrenchAndSkipsFarAndBehindBoxes() {
        // With slot 1 selected the wrench is not in the main hand, so neither lines nor the
        // Fabulous warning appear. Putting a wrench in the off hand is enough to draw the box.
        Game game = draft("slot 1");
        String frame = frame(game);
        assertFalse(frame.contains("draw lines"));
        assertFalse(frame.contains("Warning"));
        run(game, "offhand bridazo:wrench", "option graphics fabulous");
        frame = frame(game);
        assertTrue(frame.contains(PRESENT));
        assertTrue(frame.contains("text \"Warning: Past bounding box lines are not visible with Fabulous graphics.\" x=-2 y=8 color=FFFF5555"));
        // Facing away records an empty lines list. At z -254 the box is still drawn and at -255 it
        // is dropped, so the distance cutoff lies between those two positions.
        game.run("look 180 0");
        assertTrue(frame(game).contains("draw lines (0)"));
        run(game, "look 0 0", "/tp 0 64 -254");
        assertTrue(frame(game).contains(PRESENT));
        game.run("/tp 0 64 -255");
        assertTrue(frame(game).contains("draw lines (0)"));
    }

    @Test
    void altScrollMovesTheBlueprintOrResizesTheLinkedFace() {
        // With alt held, one scroll while aiming at the blueprint moves it one block west, from x
        // 11..15 to 10..15. The record therefore starts at 9.997.
        Game game = draft("use 3 66 2 west", "key alt down", "aim 11 65 3 west", "scroll 1");
        assertTrue(frame(game).contains("box 9.997,63.997,1.997 -> 14.003,67.003,4.003 rgba=1.00,0.75,0.10"));
        // Once linked, the same scroll resizes the Present face instead, moving its near z edge
        // from 2 to 3. The hotbar index stays 0 because the overlay consumed the scroll.
        run(game, "look 0 -90", "use", "look 0 0", "scroll 1");
        assertEquals(0, game.player().field_71071_by.field_70461_c);
        assertTrue(frame(game).contains("box -0.003,63.997,2.997 -> 4.003,67.003,4.003 rgba=0.10,0.95,1.00"));
        // Standing at 1 64 3, the scroll grows the far z edge from 4 to 5 instead.
        run(game, "/tp 1 64 3", "scroll 1");
        assertTrue(frame(game).contains("box -0.003,63.997,2.997 -> 4.003,67.003,5.003 rgba=0.10,0.95,1.00"));
        run(game, "look 0 -90", "scroll 1");
        assertEquals(0, game.player().field_71071_by.field_70461_c);
        // After slot 4 is chosen, the scroll is not taken by the overlay, and the selected index
        // must then read 3.
        run(game, "slot 4", "scroll 1");
        assertEquals(3, game.player().field_71071_by.field_70461_c);
    }

    @Test
    void timeGunCrosshairDrawsThreeArcsInsteadOfTheBaseOne() {
        Game game = start("hold portalmodreloaded:triple_portal_gun");
        // Lunecast columns at x 1 and -1 give the gun targets on both sides.
        column(game, 1);
        column(game, -1);
        String frame = frame(game);
        // At first the three arcs sit at x 194 on rows 102..104, with blue, orange and lime at v
        // 66, 33 and 0, and the base crosshair texture is absent. Calling the base renderer
        // directly records nothing.
        assertTrue(frame.contains(ARC + "blue.png x=194 y=102 u=0.0 v=66.0")
                && frame.contains(ARC + "orange.png x=194 y=103 u=0.0 v=33.0") && frame.contains(ARC + "lime.png x=194 y=104 u=0.0 v=0.0"));
        assertFalse(frame.contains("bridazo:textures/gui/crosshair"));
        RenderSystem.beginFrame();
        PortalGunCrosshairRenderer.render(new MatrixStack());
        assertTrue(RenderSystem.frame().isEmpty());

        // After the attack and use on the two columns and /timeportal deny, each arc moves to x
        // 195 with u 33, and the third arc is drawn from the black texture instead of the lime
        // one.
        run(game, "attack 1 65 3 north", "tick 20", "use -1 65 3 north", "tick 20", "/timeportal deny");
        frame = frame(game);
        assertTrue(frame.contains("bindTexture bridazo:textures/portal/open_blue.png"));
        assertTrue(frame.contains(ARC + "blue.png x=195 y=102 u=33.0") && frame.contains(ARC + "orange.png x=195 y=103 u=33.0")
                && frame.contains(ARC + "black.png x=195 y=104 u=33.0"));

        // With the vanilla crosshair on and pitch -90, orange dots appear next to the lime arc.
        run(game, "option crosshair true", "look 0 -90");
        frame = frame(game);
        assertTrue(frame.contains(ARC + "lime.png x=194 y=104 u=0.0"));
        assertTrue(frame.contains("crosshair_dots_orange.png x=201 y=104 u=0.0 v=33.0"));
        // Sending a Future last-fired update and then aiming at a column draws the lime arc at u
        // 33 with no dots. Third-person view then hides every arc.
        ModNetwork.sendLastFiredPortalCurrent(game.player(), TimelinePeriod.FUTURE, null);
        game.run("aim 1 65 3 north");
        frame = frame(game);
        assertTrue(frame.contains(ARC + "lime.png x=195 y=104 u=33.0"));
        assertFalse(frame.contains("dots"));
        game.run("option view third_person_back");
        assertFalse(frame(game).contains(ARC));
    }

    @Test
    void timePortalsSwapTheBorderTexture() {
        Game game = draft("use 3 66 2 west", "look 0 -90", "use", "hold portalmodreloaded:triple_portal_gun");
        column(game, 1);
        column(game, 12);
        // The middle click on the column at x 1 takes effect with the linked draft present.
        // Splitting on the record and subtracting one counts exactly two binds of the spawning
        // lime texture, with none of the base portal textures. Ten ticks later the open lime
        // texture is bound.
        game.run("middle 1 65 3 north");
        String frame = frame(game);
        assertEquals(2, frame.split("bindTexture portalmodreloaded:textures/portal/open_lime_spawning.png exists=true").length - 1);
        assertFalse(frame.contains("bridazo:textures/portal"));
        game.run("tick 10");
        assertTrue(frame(game).contains("portalmodreloaded:textures/portal/open_lime.png"));
    }

    @Test
    void clientSetupBindsLayersAndRenderers() {
        // Places a cube entity on stone and an autoportal tile entity, then checks their renderer
        // records. Three blocks must share the func_228645_f_ render layer.
        Game game = start("/setblock 0 63 3 stone", "hold portalmodreloaded:dirty_redirection_cube", "use 0 63 3 up",
                "/setblock 2 64 3 portalmodreloaded:time_autoportal");
        String frame = frame(game);
        assertTrue(frame.contains("renderer=DirtyRedirectionCubeRenderer texture=portalmodreloaded:textures/entity/dirty_redirection_cube.png"));
        assertTrue(frame.contains("tileEntity portalmodreloaded:time_autoportal at 2,64,3 renderer=AutoPortalTER"));
        assertSame(RenderType.func_228645_f_(), RenderTypeLookup.layerOf(ModBlocks.TIME_PORTAL_SURFACE.get()));
        assertSame(RenderType.func_228645_f_(), RenderTypeLookup.layerOf(ModBlocks.TIME_GATE_FIELD.get()));
        assertSame(RenderType.func_228645_f_(), RenderTypeLookup.layerOf(ModBlocks.TIME_GATE_EMITTER.get()));
    }

    @Test
    void albumPagesThroughSixtyPictures() {
        Game game = start("/cat");
        String frame = frame(game);
        // The first page draws cat_1.png, a 512x288 image, into a 227 x 127 area. Previous starts
        // inactive, and pressing it gives an error line. Fifty-nine Next presses reach page 60,
        // where Next is inactive.
        assertTrue(frame.contains("album/cat_1.png x=100 y=38 u=0.0 v=0.0 w=227 h=127 from=512x288 size=512x288"));
        assertTrue(frame.contains("text \"1 / 60\" x=195 y=176"));
        assertTrue(frame.contains("button \"< Previous\" x=100 y=177 w=75 h=20 active=false\nbutton \"Next >\" x=252 y=177 w=75 h=20 active=true"));
        assertFalse(game.client.field_71462_r.func_231177_au__());
        assertEquals("[error] no active button \"< Previous\"", game.run("button < Previous").get(0));
        for (int page = 1; page < 60; page++) game.run("button Next >");
        frame = frame(game);
        assertTrue(frame.contains("cat_60.png") && frame.contains("\"60 / 60\"") && frame.contains("\"Next >\" x=252 y=177 w=75 h=20 active=false"));
    }

    @Test
    void pickBlockIsCancelledOnlyForTheTimeGun() {
        // Slot 1 holds a lunecast block and slot 0 the time gun. A middle click with the time gun
        // keeps index 0. With the base gun the attack raises no error, and the middle click moves
        // to index 1, where the matching block is.
        Game game = start("/setblock 1 65 3 portalmodreloaded:tpo_lunecast", "slot 1", "hold portalmodreloaded:tpo_lunecast",
                "slot 0", "hold portalmodreloaded:triple_portal_gun", "middle 1 65 3 north");
        assertEquals(0, game.player().field_71071_by.field_70461_c);
        game.run("hold bridazo:portal_gun");
        assertFalse(String.join("", game.run("attack 1 65 3 north")).contains("[error]"));
        game.run("middle 1 65 3 north");
        assertEquals(1, game.player().field_71071_by.field_70461_c);
    }
}
