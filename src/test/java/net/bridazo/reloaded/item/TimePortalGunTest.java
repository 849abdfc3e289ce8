/*
 * Tests for the triple portal gun, run through the scripted Game by text commands, checking
 * printed lines, world entities, the held stack's tag and client-side portal state. Most tests
 * start from linked(), which builds two anchored boxes 32 blocks apart in z, links them, gives the
 * player the gun and puts a matching two-block wall in each box. Helpers read the one game field,
 * so each test must assign it first, through linked() or Game.start(). craft() returns the crafted
 * gun's tag as text, and clientColours() reads the client colour map directly.
 */
package net.bridazo.reloaded.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import host.Game;
import net.bridazo.common.sorted.portal.ClientPortalManager;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portalgun.PortalGunClient;
import net.bridazo.reloaded.api.TimePortalVisualAccess;
import net.bridazo.reloaded.client.TimePortalVisualState;
import net.bridazo.reloaded.timeline.TimelineData;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

/** The triple portal gun's time shots, upkeep, rules, crafting and tooltip. */
class TimePortalGunTest {
    /**
     * Registry name of the triple gun, used by hold commands and to strip the prefix from craft
     * output.
     */
    private static final String GUN = "portalmodreloaded:triple_portal_gun";
    /**
     * Printed whenever the gun fires, so its presence tells a test whether a shot happened at all.
     */
    private static final String FIRE = "[sound] bridazo:portalgun.fire_primary players 0.5 64.0 0.5";
    private Game game;

    /** The Present box x -8..8, y 52..68, z 0..16 is linked to z 32..48; a wall of `block` in each at x. */
    private void linked(int x, String block) {
        game = Game.start();
        // The anchors at z 8 and z 40 are 32 apart, the same offset as the two boxes; both must
        // exist before the link command, and the gun is held last so it ends up in the main hand.
        run("/setblock 0 60 8 portalmodreloaded:temporal_anchor", "/setblock 0 60 40 portalmodreloaded:temporal_anchor",
                "/pmodr link 0 60 8 0 60 40", "hold " + GUN);
        wall(x, block);
    }

    private void wall(int x, String block) {
        // The same wall goes at z 4 in the Present box and z 36 in the Future box (4 + 32), two
        // blocks tall at y 64 and 65; each setblock goes through run, so each one also costs 5
        // ticks.
        for (int z : new int[] {4, 36}) run("/setblock " + x + " 64 " + z + " " + block, "/setblock " + x + " 65 " + z + " " + block);
    }

    /** Runs the lines, each followed by 5 ticks (the gun's cooldown); returns what they printed. */
    private List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // The line's own output and the output of the ticks after it are both kept, so sounds
            // and messages printed while waiting are checked too.
            out.addAll(game.run(line));
            out.addAll(game.run("tick 5"));
        }
        return out;
    }

    private List<PortalEntity> portals() {
        // Only PortalEntity instances are kept, so the count covers portal ends only and no other
        // entities.
        return game.world.entities().stream().filter(PortalEntity.class::isInstance).map(PortalEntity.class::cast)
                .collect(Collectors.toList());
    }

    /** Crafts that grid (G the held gun, C a chain) at once and returns the result's tag. */
    private String craft(String grid) {
        // G becomes the gun and C becomes a chain, so any other item in the grid must be spelled
        // without a capital G or C.
        String line = "craft " + grid.replace("G", GUN).replace("C", "minecraft:chain");
        // Only the first printed line is used and no ticks are added; a successful craft is
        // reduced to its tag, while a failure such as "[craft] no recipe" is returned unchanged.
        return game.run(line).get(0).replace("[craft] 1 " + GUN + " ", "");
    }

    private CompoundNBT gunTag() {
        // Returns the tag object of the stack in the player's main hand; the tooltip test writes
        // TimeColor into it directly and then reads the tooltip again.
        return game.player().func_184614_ca().func_77978_p();
    }

    private boolean active(String pos) {
        // Only the first line printed by the block query is checked for the flag.
        return game.run("block " + pos).get(0).contains("time_portal_active=true");
    }

    @SuppressWarnings("unchecked")
    private static Map<UUID, String> clientColours() throws ReflectiveOperationException {
        // The private static map is read by reflection and get(null) is used because the field is
        // static; it maps a pair's UUID to its colour name.
        Field colours = TimePortalVisualState.class.getDeclaredField("TIME_PORTAL_COLOURS");
        colours.setAccessible(true);
        return (Map<UUID, String>) colours.get(null);
    }

    @Test
    void middleClickPlacesAPresentAndFuturePortalPair() throws ReflectiveOperationException {
        // The shot lands at the Present wall at z 4, and its partner should land 32 blocks further
        // in z at z 36.
        linked(0, "bridazo:lunecast");
        assertTrue(run("middle 0 64 4 north").contains(FIRE));
        List<PortalEntity> pair = portals();
        assertEquals(Arrays.asList("PRIMARY lime (0.5, 65.0, 4.0)", "SECONDARY lime (0.5, 65.0, 36.0)"), pair.stream()
                .map(end -> end.getEnd() + " " + end.getColor() + " " + end.func_213303_ch()).collect(Collectors.toList()));
        // The gun stores its time pair's UUID in its own tag; both ends, the client colour map and
        // the client portal list are checked against it.
        UUID pairUuid = gunTag().func_186857_a("portalmodreloaded:time_portal_uuid");
        assertTrue(pair.stream().allMatch(end -> pairUuid.equals(end.getGunUUID())));
        assertEquals("lime", clientColours().get(pairUuid));
        assertEquals(2, ClientPortalManager.getInstance().getPortals().stream()
                .filter(portal -> ((TimePortalVisualAccess) portal).portalmodreloaded$isTimePortal()).count());
    }

    @Test
    void refusedTimeShotsPlaceNothing() {
        linked(0, "bridazo:lunecast");
        // First refusal: while time portals are denied, a shot only plays the invalid-surface
        // sound.
        run("/timeportal deny");
        assertEquals(Arrays.asList("[sound] portalmodreloaded:custom.portal_invalid_surface3 players 0.5 64.0 0.5"),
                run("middle 0 64 4 north"));
        run("/timeportal allow");
        // Second refusal: after a chain is crafted below the gun, a middle click prints nothing at
        // all, not even the fire sound.
        craft("- - - - G - - C -");
        assertEquals(Arrays.asList(), run("middle 0 64 4 north"));
        assertEquals(0, portals().size());

        // Holding the gun again starts the last case from a gun that fires, so the shot gets as
        // far as the region check.
        run("hold " + GUN);
        CompoundNBT link = new CompoundNBT();
        // The Future maximum has x 9 instead of 8, so the Future box is 18 wide against the
        // Present box's 17; keys[i] and corners[i] pair by index.
        BlockPos[] corners = {new BlockPos(-8, 52, 0), new BlockPos(8, 68, 16), new BlockPos(-8, 52, 32), new BlockPos(9, 68, 48)};
        String[] keys = {"past_min", "past_max", "future_min", "future_max"};
        for (int i = 0; i < 4; i++) link.func_74772_a(keys[i], corners[i].func_218275_a());
        ListNBT links = new ListNBT();
        links.add(link);
        CompoundNBT saved = new CompoundNBT();
        saved.func_218657_a("region_links", links);
        TimelineData.get(game.world).func_76184_a(saved); // a saved link whose boxes differ in size
        assertTrue(run("middle 0 64 4 north")
                .contains("[action bar] This linked region is invalid: Past and Future sizes must match."));
        assertEquals(0, portals().size());
    }

    @Test
    void aPairThatLosesItsBlockClosesAndSplitsThePlayerInside() throws ReflectiveOperationException {
        linked(0, "bridazo:lunecast");
        // The player is put just inside the Future wall at z 35, facing the Future end.
        run("middle 0 64 4 north", "/tp 0 64 35", "look 0 0");
        // game.run is used directly so the key is held for exactly one tick, without run's 5-tick
        // padding.
        game.run("key w down");
        game.run("tick");
        game.run("key w up");
        // After one step the player is beside the Present end at z 4 (3.69), not near the start at
        // z 35, so the step went through the pair.
        assertEquals(3.69D, game.player().func_226281_cx_(), 0.01D);
        // Clearing one Future wall block removes the surface under the Future end; the pair closes
        // and the player inside it dies with 0 health.
        List<String> out = run("/setblock 0 64 36 air");
        assertTrue(out.contains("[chat] Player was split between two timelines"));
        assertEquals(0.0F, game.player().func_110143_aJ());
        assertEquals(0, portals().size());
        assertFalse(clientColours().containsKey(gunTag().func_186857_a("portalmodreloaded:time_portal_uuid")));
    }

    @Test
    void normalShotsLeaveTimePortalsAlone() {
        linked(0, "bridazo:lunecast");
        // The extra lunecast above the time portal and the column at x 1 give the normal gun free
        // wall to hit next to the time pair.
        run("middle 0 64 4 north", "/setblock 0 66 4 bridazo:lunecast", "/setblock 0 67 4 bridazo:lunecast",
                "/setblock 1 64 4 bridazo:lunecast", "/setblock 1 65 4 bridazo:lunecast", "hold bridazo:portal_gun");
        // Both shots hit blocks taken by the time portal or right above it; the count of 2 checked
        // below shows neither shot placed a portal.
        run("attack 0 64 4 north", "attack 0 66 4 north");
        // Time gate field blocks in front of the wall at z 2 stop the next shot, which also leaves
        // the count at 2.
        run("/setblock 0 65 2 portalmodreloaded:time_gate_field", "/setblock 1 65 2 portalmodreloaded:time_gate_field",
                "attack 1 64 4 north");
        assertEquals(2, portals().size());
        // With the fields gone the same shot lands as a BLUE portal, and both lime time ends are
        // still in place.
        run("/setblock 0 65 2 air", "/setblock 1 65 2 air", "attack 1 64 4 north");
        assertTrue(portals().stream().anyMatch(portal -> portal.getColor().equals("BLUE")));
        assertEquals(2, portals().stream().filter(portal -> portal.getColor().equals("lime")).count());
    }

    @Test
    void lunecastOfBothKindsTakesOnlyTimePortals() {
        linked(0, "portalmodreloaded:tpo_lunecast");
        // A second wall of the other lunecast kind is built at x 2, in both boxes.
        wall(2, "portalmodreloaded:tpo_arbored_lunecast");
        // The click is consumed on the client: the gun does not even fire.
        assertFalse(String.join("\n", run("hold bridazo:portal_gun", "attack 0 64 4 north", "attack 2 64 4 north"))
                .contains("portalgun.fire"));
        assertEquals(0, portals().size());
        // A time shot at the x 2 wall marks its Future copy at z 36 as active.
        run("hold " + GUN, "middle 2 64 4 north");
        assertTrue(active("2 65 36"));
        // After the second time shot there are still only 2 portals and the x 2 wall is no longer
        // active, so the new pair replaced the old one.
        run("hold " + GUN, "middle 0 64 4 north");
        assertEquals(2, portals().size());
        assertTrue(active("0 64 4"));
        assertFalse(active("2 64 4"));
    }

    @Test
    void craftingSetsTheTimeColourAndTheLocks() {
        game = Game.start();
        game.run("hold " + GUN);
        // The grid slots run row by row from top left, so G is the centre slot and a dye in slot 7
        // is directly below it; below-dye sets TimeColor.
        assertEquals("{TimeColor:\"red\"}", craft("- - - - G - - minecraft:red_dye -"));
        // Each craft changes the held gun's tag, so TimeColor red stays while chains on the left,
        // right and bottom set both locks and both time flags.
        assertEquals("{TimeColor:\"red\",PrimaryPortalLocked:1b,SecondaryPortalLocked:1b,TimeOnly:1b,TimeDisabled:1b}",
                craft("- - - C G C - C -"));
        // A single chain on the right locks only the secondary end, clears both time flags and
        // adds Locked:"Right".
        assertEquals("{TimeColor:\"red\",PrimaryPortalLocked:0b,SecondaryPortalLocked:1b,TimeOnly:0b,TimeDisabled:0b,"
                + "Locked:\"Right\"}", craft("- - - - G C - - -"));
        // A dye above the gun sets AccentColor and keeps the earlier TimeColor.
        assertTrue(craft("- minecraft:blue_dye - - G - - - -").matches(".*TimeColor:\"red\".*AccentColor:\"blue\"}"));
        // A stone below the gun matches no recipe, so craft returns the failure line unchanged.
        assertEquals("[craft] no recipe", craft("- - - - G - - minecraft:stone -"));
    }

    @Test
    void tooltipAndLocksFollowTheStacksTag() {
        game = Game.start();
        game.run("hold " + GUN);
        // A chain on the left locks the primary end and a cyan dye below sets the time colour.
        craft("- - - C G - - minecraft:cyan_dye -");
        game.run("key ctrl down");
        for (int x = 0; x < 2; x++) run("/setblock " + x + " 64 4 bridazo:lunecast", "/setblock " + x + " 65 4 bridazo:lunecast");
        // Holding ctrl gives the longer tooltip; its first line is dropped before comparing.
        List<String> tooltip = run("tooltip");
        assertEquals(Arrays.asList("Portal colors:", "<Locked>, Orange, & Cyan",
                "  - Dye above the Portal Gun to change its accent color", "  - Dye below the Portal Gun to change Time Portal Color",
                "Rectangle Portal Textures Made By: Sam Example"), tooltip.subList(1, tooltip.size()));
        // The left click places nothing because the primary end is locked, while the right click
        // below places the secondary end.
        run("attack 0 64 4 north");
        assertEquals(0, portals().size());
        run("use 0 64 4 north");
        assertEquals(1, portals().size());
        // With chains on both sides, neither click adds a portal at x 1, so the count stays 1.
        craft("- - - C G C - - -");
        run("attack 1 64 4 north", "use 1 64 4 north");
        assertEquals(1, portals().size());
        // An unknown time colour name is shown as Lime; index 2 is the colours line, after the
        // item name and the "Portal colors:" header.
        gunTag().func_74778_a("TimeColor", "pink2");
        assertEquals("<Locked>, <Locked>, & Lime", run("tooltip").get(2));
    }

    @Test
    void middleClickFiresOnCooldownAndNeverPicksABlock() {
        game = Game.start();
        // Stone sits in hotbar slot 1 and the gun in slot 0, so a middle click that picked the
        // block would change the selected slot.
        run("/setblock 0 64 3 minecraft:stone", "slot 1", "hold minecraft:stone", "slot 0", "hold " + GUN);
        // Outside any linked region the shot fires and then misses, and the client shows a lime
        // fail effect.
        assertEquals(Arrays.asList(FIRE, "[sound] bridazo:portalgun.miss players 0.5 64.0 0.5"), run("middle 0 64 3 north"));
        assertTrue(PortalGunClient.getInstance().effects.stream().anyMatch(effect -> effect.startsWith("fail_shot lime")));
        // The selected slot is still 0, so the middle click did not pick the stone block.
        assertEquals(0, game.player().field_71071_by.field_70461_c);
        // Holding middle fires at once, stays silent through the next 5 ticks and fires again on
        // the sixth.
        assertTrue(game.run("press middle").contains(FIRE));
        assertFalse(game.run("tick 5").contains(FIRE));
        assertTrue(game.run("tick").contains(FIRE));
        run("release middle", "/cat");
        assertFalse(run("middle").contains(FIRE));
    }
}
