/*
 * Draws a three-arc crosshair for the time portal gun after the crosshair overlay. It needs a
 * player, no open screen, func_243230_g().func_243192_a() true, and a TimePortalGunItem in the
 * main hand. Colours and locks come from the stack and its NBT, and placement comes from
 * ClientPortalManager and TimePortalService; these pick a colour sheet and a filled or empty cell
 * for each arc. When the CROSSHAIR config is true, the arcs instead show whether the aimed block
 * accepts portals, and a dot from LastFiredPortalState marks the last end fired.
 */
package net.bridazo.reloaded.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.block.BlockState;
import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.item.DyeColor;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.blocks.PortalableBlock;
import net.bridazo.common.sorted.portal.ClientPortalManager;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.core.config.BridaZoConfigManager;
import net.bridazo.reloaded.item.TimePortalGunItem;
import net.bridazo.reloaded.timeline.TimePortalService;
import net.bridazo.reloaded.timeline.TpoLunecastBlock;

@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class TimePortalCrosshairRenderer {

    /**
     * Arc sheets are 2 columns by 3 rows of 33-pixel cells: column 0 is empty and column 1 placed;
     * row 0 is time, row 1 secondary, row 2 primary.
     */
    private static final int CELL_SIZE = 33;
    private static final int SHEET_WIDTH = 66;
    private static final int SHEET_HEIGHT = 99;
    private static final int TIME_ROW = 0;
    private static final int SECONDARY_ROW = 1;
    private static final int PRIMARY_ROW = 2;
    /**
     * Dot sheets are one column of two 33-pixel cells, with primary at v 0 and secondary at v 33.
     */
    private static final int DOT_SIZE = 33;
    private static final int DOT_SHEET_WIDTH = 33;
    private static final int DOT_SHEET_HEIGHT = 66;
    private static final int RING_OFFSET_X = -3;
    private static final int RING_OFFSET_Y = 0;

    private TimePortalCrosshairRenderer() {
    }

    @SubscribeEvent
    public static void renderCrosshair(RenderGameOverlayEvent.Post event) {
        if (event.getType() != RenderGameOverlayEvent.ElementType.CROSSHAIRS) {
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null
                || minecraft.field_71462_r != null
                || !minecraft.field_71474_y.func_243230_g().func_243192_a()) {
            return;
        }

        ItemStack stack = minecraft.field_71439_g.func_184614_ca();
        if (!(stack.func_77973_b() instanceof TimePortalGunItem)) {
            return;
        }

        boolean portalOneCrosshair = Boolean.TRUE.equals(BridaZoConfigManager.CROSSHAIR.get());
        CompoundNBT tag = stack.func_77978_p();
        // With no NBT the two ends default to blue and orange; the time colour is read from the
        // stack either way.
        DyeColor primary = tag == null ? DyeColor.BLUE : PortalGun.getLeftDyeColour(tag);
        DyeColor secondary = tag == null ? DyeColor.ORANGE : PortalGun.getRightDyeColour(tag);
        DyeColor time = TimePortalGunItem.getTimeDyeColour(stack);
        boolean primaryLocked = TimePortalGunItem.isPrimaryPortalLocked(stack);
        boolean secondaryLocked = TimePortalGunItem.isSecondaryPortalLocked(stack);
        // Time counts as locked when the stack disables it or TimePortalPermissionHud reports it
        // as not enabled.
        boolean timeLocked = TimePortalGunItem.isTimePortalDisabled(stack) || !TimePortalPermissionHud.isEnabled();

        Optional<UUID> uuid = PortalGun.getUUID(stack);
        // An end counts as placed when ClientPortalManager holds a full or partial portal for this
        // gun's UUID; with no UUID, neither end is placed.
        boolean primaryPlaced = uuid.isPresent() && ClientPortalManager.getInstance().hasFullOrPartial(uuid.get(), PortalEnd.PRIMARY);
        boolean secondaryPlaced = uuid.isPresent() && ClientPortalManager.getInstance().hasFullOrPartial(uuid.get(), PortalEnd.SECONDARY);
        boolean timePlaced = TimePortalService.hasLiveTimePortal(stack);

        if (portalOneCrosshair) {
            // This mode ignores placement: a lunecast block fills only the time arc, a portalable
            // block fills all three, and no valid target leaves all three empty.
            BlockRayTraceResult target = getPortalableSurfaceTarget(minecraft);
            boolean surfaceReady = target != null;
            boolean lunecastSurface = surfaceReady && minecraft.field_71441_e.func_180495_p(target.func_216350_a()).func_177230_c() instanceof TpoLunecastBlock;
            primaryPlaced = surfaceReady && !lunecastSurface;
            secondaryPlaced = surfaceReady && !lunecastSurface;
            timePlaced = surfaceReady;
        } else {
            // A locked end borrows the other end's colour; with only primary locked, a blue/orange
            // gun shows two orange arcs, and with both locked both arcs take the time colour.
            if (primaryLocked && secondaryLocked) {
                primary = time;
                secondary = time;
            } else {
                if (primaryLocked) {
                    primary = secondary;
                }
                if (secondaryLocked) {
                    secondary = primary;
                }
            }

            // A disabled time portal, or time portals denied to the player, shows as a black, filled arc.
            if (timeLocked) {
                time = DyeColor.BLACK;
                timePlaced = true;
            }

            // With all three locked, every arc is black and filled.
            if (primaryLocked && secondaryLocked && timeLocked) {
                primary = DyeColor.BLACK;
                secondary = DyeColor.BLACK;
                primaryPlaced = true;
                secondaryPlaced = true;
            }
        }

        MainWindow window = minecraft.func_228018_at_();
        MatrixStack matrixStack = event.getMatrixStack();
        // Subtracting 16, about half a cell, centres the ring before the offsets shift it; a
        // func_198107_o() of 427 gives x = 213 - 16 - 3 = 194.
        int x = window.func_198107_o() / 2 - 16 + RING_OFFSET_X;
        int y = window.func_198087_p() / 2 - 16 + RING_OFFSET_Y;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        // The three arcs share x and step down one pixel each, from primary at y - 2 to time at y.
        drawArc(minecraft, matrixStack, x, y - 2, primary, PRIMARY_ROW, primaryPlaced);
        drawArc(minecraft, matrixStack, x, y - 1, secondary, SECONDARY_ROW, secondaryPlaced);
        drawArc(minecraft, matrixStack, x, y, time, TIME_ROW, timePlaced);

        if (portalOneCrosshair) {
            drawLastShotDot(minecraft, matrixStack, x, y, tag, primary, secondary);
        }

        RenderSystem.disableBlend();
    }

    private static BlockRayTraceResult getPortalableSurfaceTarget(Minecraft minecraft) {
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            return null;
        }

        // Ray traces 180.0 blocks through func_213324_a; any result not of type BLOCK yields null.
        RayTraceResult result = minecraft.field_71439_g.func_213324_a(180.0D, 1.0F, false);
        if (result.func_216346_c() != RayTraceResult.Type.BLOCK) {
            return null;
        }

        BlockRayTraceResult blockResult = (BlockRayTraceResult) result;
        BlockState hitState = minecraft.field_71441_e.func_180495_p(blockResult.func_216350_a());
        // Lunecast blocks count as targets without the portalable check.
        if (hitState.func_177230_c() instanceof TpoLunecastBlock) {
            return blockResult;
        }

        return PortalableBlock.isPortalable(hitState, blockResult.func_216354_b(), minecraft.field_71441_e)
                ? blockResult
                : null;
    }

    private static void drawLastShotDot(Minecraft minecraft, MatrixStack matrixStack, int x, int y, CompoundNBT tag, DyeColor primary, DyeColor secondary) {
        // NBT type 8 is string. The dot shows the end last fired in the current period, and only
        // when Locked is absent or "None".
        if (tag != null && tag.func_150297_b("Locked", 8) && !"None".equals(tag.func_74779_i("Locked"))) {
            return;
        }

        PortalEnd last = LastFiredPortalState.get(LastFiredPortalState.getCurrentPeriod());
        // Maps the stored end to -1 for primary and 1 for secondary; null or any other end gives
        // 0, which draws no dot.
        int portal = last == PortalEnd.PRIMARY ? -1 : last == PortalEnd.SECONDARY ? 1 : 0;
        int v;
        int dotX = x;
        int dotY = y;
        DyeColor dotColour;

        if (portal == -1) {
            v = 0;
            // The primary dot sits 7 pixels left of and 12 below the ring origin; the secondary
            // dot sits 7 pixels right at the same y.
            dotX -= 7;
            dotY += 12;
            dotColour = primary;
        } else if (portal == 1) {
            v = DOT_SIZE;
            dotX += 7;
            dotColour = secondary;
        } else {
            return;
        }

        // Dot textures come from the "bridazo" namespace, unlike the arc textures in drawArc.
        ResourceLocation texture = new ResourceLocation("bridazo", "textures/gui/crosshair/portalgun_crosshair_dots_" + dotColour.func_176762_d() + ".png");
        minecraft.func_110434_K().func_110577_a(texture);
        AbstractGui.func_238463_a_(matrixStack, dotX, dotY, 0.0F, v, DOT_SIZE, DOT_SIZE, DOT_SHEET_WIDTH, DOT_SHEET_HEIGHT);
    }

    private static void drawArc(Minecraft minecraft, MatrixStack matrixStack, int x, int y, DyeColor colour, int partKey, boolean placed) {
        ResourceLocation texture = new ResourceLocation("portalmodreloaded", "textures/gui/portalgun_crosshair_" + colour.func_176762_d() + ".png");
        minecraft.func_110434_K().func_110577_a(texture);

        // Placed arcs use the right-hand column of the sheet and are drawn one pixel further right.
        int drawX = placed ? x + 1 : x;
        // partKey picks the row, so v is partKey * 33; PRIMARY_ROW gives v 66.
        AbstractGui.func_238463_a_(matrixStack, drawX, y, placed ? CELL_SIZE : 0.0F, partKey * CELL_SIZE, CELL_SIZE, CELL_SIZE, SHEET_WIDTH, SHEET_HEIGHT);
    }
}
