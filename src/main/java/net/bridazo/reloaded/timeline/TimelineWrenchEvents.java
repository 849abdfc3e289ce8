/*
 * Routes wrench input to the marker, blueprint and dropper-link services. Block right-clicks reach
 * dropper linking first, then split on the func_225608_bj_ flag: without it a held future
 * blueprint swallows the click, and with it an active selection is cancelled. Air right-clicks
 * split the same way, except that a blueprint is placed when the ray hits nothing. Left-clicks on
 * an anchor start a selection, and breaking a marker clears the selections that point at it before
 * its link or draft is removed.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.registry.ModBlocks;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimelineWrenchEvents {
    private TimelineWrenchEvents() {
    }

    /**
     * Highest priority, so dropper linking sees the click before the other wrench handlers; a click
     * another handler has already cancelled is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onManualCubeDropperLink(PlayerInteractEvent.RightClickBlock event) {
        // Only the server acts here, which the ServerPlayerEntity and ServerWorld casts below
        // need.
        if (event.getWorld().field_72995_K || !(event.getPlayer() instanceof ServerPlayerEntity)) {
            return;
        }
        if (!(event.getItemStack().func_77973_b() instanceof WrenchItem)) {
            return;
        }
        // Cancels only when useWrench reports that it handled the click. Otherwise the event goes
        // on to the lower-priority wrench handlers.
        if (ManualCubeDropperLinkService.useWrench((ServerPlayerEntity) event.getPlayer(),
                (ServerWorld) event.getWorld(), event.getPos(), event.getPlayer().func_225608_bj_())) {
            event.setCancellationResult(ActionResultType.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void keepFutureBlueprintPromptVisible(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, for server players only.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayerEntity)) {
            return;
        }
        ServerPlayerEntity player = (ServerPlayerEntity) event.player;
        // Selection cleanup runs before the prompt refresh, so the refresh works from the state
        // left after any cancellation.
        TimelineMarkerWrenchService.cancelIfWrenchIsNoLongerHeld(player);
        TimelineMarkerWrenchService.refreshFutureBlueprintPrompt(player);
    }

    @SubscribeEvent
    public static void onWrenchLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        PlayerEntity player = event.getPlayer();
        // Checks the main hand only, whichever hand the event is for.
        ItemStack held = player.func_184586_b(Hand.MAIN_HAND);
        if (!(held.func_77973_b() instanceof WrenchItem)) {
            return;
        }
        BlockPos pos = event.getPos();

        // On the server, a held future blueprint cancels every wrench left-click, whatever block
        // is hit, before any anchor handling.
        if (!event.getWorld().field_72995_K && event.getWorld() instanceof ServerWorld
                && TimelineMarkerWrenchService.hasFutureBlueprint(player)) {
            event.setCanceled(true);
            return;
        }

        if (event.getWorld().func_180495_p(pos).func_177230_c() != ModBlocks.TEMPORAL_ANCHOR.get()) {
            return;
        }
        TimelinePeriod period = event.getWorld().func_180495_p(pos)
                .func_177229_b(TemporalAnchorBlock.PERIOD);
        // Cancelled on both sides so the click goes no further. Only the server records the anchor
        // through setFirst, using the period read from the anchor's block state.
        event.setCanceled(true);

        if (!event.getWorld().field_72995_K && event.getWorld() instanceof ServerWorld) {
            TimelineMarkerWrenchService.setFirst(player, event.getWorld(), pos, period);
        }
    }

    @SubscribeEvent
    public static void onSneakWrenchRightClickAir(PlayerInteractEvent.RightClickItem event) {
        // Shares RightClickItem with onWrenchRightClickAir. The func_225608_bj_ flag decides which
        // of the two acts, so one click never reaches both.
        if (!event.getPlayer().func_225608_bj_() || !(event.getItemStack().func_77973_b() instanceof WrenchItem)) {
            return;
        }
        if (!TimelineMarkerWrenchService.hasActiveSelection(event.getPlayer())) {
            return;
        }
        // The click is consumed on both sides, but the selection is cleared only on the server.
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
        if (!event.getWorld().field_72995_K) {
            TimelineMarkerWrenchService.cancelSelection(event.getPlayer(), event.getWorld());
        }
    }

    @SubscribeEvent
    public static void onWrenchRightClickAir(PlayerInteractEvent.RightClickItem event) {
        if (event.getPlayer().func_225608_bj_() || !(event.getItemStack().func_77973_b() instanceof WrenchItem)
                || !TimelineMarkerWrenchService.hasFutureBlueprint(event.getPlayer())) {
            return;
        }
        // Only place the blueprint when the player is aiming at nothing within reach
        if (event.getPlayer().func_213324_a(5.0D, 1.0F, false).func_216346_c()
                != RayTraceResult.Type.MISS) {
            return;
        }
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
        // Placement needs a ServerWorld and a ServerPlayerEntity. Without them the click is still
        // consumed, but nothing is placed.
        if (!event.getWorld().field_72995_K && event.getWorld() instanceof ServerWorld
                && event.getPlayer() instanceof ServerPlayerEntity) {
            TimelineMarkerWrenchService.placeFutureBlueprint(
                    (ServerPlayerEntity) event.getPlayer(), (ServerWorld) event.getWorld());
        }
    }

    @SubscribeEvent
    public static void onWrenchRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Without the func_225608_bj_ flag and while a future blueprint is held, every wrench
        // right-click on a block is consumed, so block use, including TimelineMarkerBlock's wrench
        // handling, does not run.
        if (event.getPlayer().func_225608_bj_() || !(event.getItemStack().func_77973_b() instanceof WrenchItem)
                || !TimelineMarkerWrenchService.hasFutureBlueprint(event.getPlayer())) {
            return;
        }
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onSneakWrenchRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getPlayer().func_225608_bj_() || !(event.getItemStack().func_77973_b() instanceof WrenchItem)) {
            return;
        }
        if (!TimelineMarkerWrenchService.hasActiveSelection(event.getPlayer())) {
            return;
        }
        // Without a blueprint, a click on a temporal anchor passes through instead of cancelling
        // the selection. With a blueprint, every block click cancels it.
        if (!TimelineMarkerWrenchService.hasFutureBlueprint(event.getPlayer()) && event.getWorld()
                .func_180495_p(event.getPos()).func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()) {
            return;
        }
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
        if (!event.getWorld().field_72995_K) {
            TimelineMarkerWrenchService.cancelSelection(event.getPlayer(), event.getWorld());
        }
    }

    @SubscribeEvent
    public static void onMarkerBroken(BlockEvent.BreakEvent event) {
        if (!(event.getWorld() instanceof ServerWorld)) {
            return;
        }
        final TimelinePeriod period;
        // The period comes from the anchor's block state, or is fixed by which region marker block
        // was broken. Other blocks are ignored.
        if (event.getState().func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get()) {
            period = event.getState().func_177229_b(TemporalAnchorBlock.PERIOD);
        } else if (event.getState().func_177230_c() == ModBlocks.PAST_REGION_MARKER.get()) {
            period = TimelinePeriod.PAST;
        } else if (event.getState().func_177230_c() == ModBlocks.FUTURE_REGION_MARKER.get()) {
            period = TimelinePeriod.FUTURE;
        } else {
            return;
        }
        // Selections of every player in this world that reference the broken position are dropped
        // first, even if the break is then cancelled below.
        for (ServerPlayerEntity player : ((ServerWorld) event.getWorld()).func_217369_A()) {
            TimelineMarkerWrenchService.cancelSelectionReferencingAnchor(player,
                    (ServerWorld) event.getWorld(), event.getPos());
        }
        // When removeRegionMarker returns true, the break is cancelled and the block stays. Only
        // otherwise is an unlinked draft at this position removed.
        if (TimelineLinkService.removeRegionMarker((ServerWorld) event.getWorld(), event.getPos(), period)) {
            event.setCanceled(true);
            return;
        }
        TimelineLinkService.removeUnlinkedDraftAtAnchor((ServerWorld) event.getWorld(), event.getPos(), period);
    }
}
