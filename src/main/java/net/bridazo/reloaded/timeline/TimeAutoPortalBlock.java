/*
 * Implements a panel block for multi-block time portals whose wrench clicks and redstone changes
 * are routed to one controller tile entity. A wrench click reaches `useWrench` either through the
 * block's own use method or through a highest-priority Forge event handler that cancels the event.
 * A sneaking click toggles always-active mode. A plain click hands the controller's position to
 * `TimeAutoPortalLinkService` for pairing. Neighbor changes and antline power are passed to the
 * controller after the panels' `POWERED` state is updated, and `findController` locates that
 * controller from any panel of the structure.
 */
package net.bridazo.reloaded.timeline;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.common.sorted.autoportal.AutoPortalBlock;
import net.bridazo.common.sorted.autoportal.AutoPortalTileEntity;
import net.bridazo.core.util.ModUtil;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimeAutoPortalBlock extends AutoPortalBlock {
    public TimeAutoPortalBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        // Each placed panel gets a `TimeAutoPortalTileEntity`, which the `instanceof` checks in
        // `useWrench`, `func_220069_a` and `setAntlinePowered` need in order to reach the
        // time-specific methods.
        return new TimeAutoPortalTileEntity();
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        ItemStack held = player.func_184586_b(hand);
        // Any item other than a wrench returns `PASS`, so normal interaction with the block goes
        // on.
        if (!(held.func_77973_b() instanceof WrenchItem)) {
            return ActionResultType.PASS;
        }
        // On the client the click reports `SUCCESS` without acting, so every change to link and
        // mode happens only on the server.
        if (world.field_72995_K) {
            return ActionResultType.SUCCESS;
        }
        useWrench(state, world, pos, player);
        return ActionResultType.SUCCESS;
    }

    // Handles wrench clicks at highest priority, unless another handler already cancelled the event.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onWrenchRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The handler runs on the server only, matching the check in the block's use method.
        if (event.getWorld().field_72995_K) {
            return;
        }
        if (!(event.getItemStack().func_77973_b() instanceof WrenchItem)) {
            return;
        }
        BlockState state = event.getWorld().func_180495_p(event.getPos());
        // Only clicks on this block type are handled, so wrench clicks on other blocks are left to
        // their own handlers.
        if (!(state.func_177230_c() instanceof TimeAutoPortalBlock)) {
            return;
        }
        ((TimeAutoPortalBlock)state.func_177230_c()).useWrench(state, event.getWorld(), event.getPos(), event.getPlayer());
        // Cancelling with a `SUCCESS` result keeps Forge from going on to the block's use method,
        // so one click is not handled twice.
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Sends the action to the controller found by `findController`, not to the clicked panel. This
     * is why the link service gets the controller's position through `func_174877_v`.
     */
    private void useWrench(BlockState state, World world, BlockPos pos, PlayerEntity player) {
        AutoPortalTileEntity tile = findController(state, world, pos);
        if (tile == null) {
            player.func_146105_b(new StringTextComponent("Time AutoPortal controller not found. Re-place this panel.").func_240699_a_(TextFormatting.RED), true);
            return;
        }
        // Sneaking toggles the mode only when the controller is a `TimeAutoPortalTileEntity`. A
        // base `AutoPortalTileEntity` controller falls through to linking even while the player
        // sneaks.
        if (player.func_225608_bj_() && tile instanceof TimeAutoPortalTileEntity) {
            boolean enabled = ((TimeAutoPortalTileEntity)tile).toggleAlwaysActive();
            player.func_146105_b(new StringTextComponent(enabled ? "Time AutoPortal is now always active." : "Time AutoPortal always-active mode disabled.").func_240699_a_(enabled ? TextFormatting.GREEN : TextFormatting.WHITE), true);
            return;
        }
        TimeAutoPortalLinkService.use(player, world, tile.func_174877_v(), tile);
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (world.field_72995_K) {
            return;
        }
        // The base neighbor logic runs first, and only then does the controller read the redstone
        // signal again.
        super.func_220069_a(state, world, pos, block, fromPos, isMoving);
        AutoPortalTileEntity tile = findController(state, world, pos);
        if (tile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)tile).refreshFromNativeSignal();
        }
    }

    public void setAntlinePowered(boolean powered, BlockState state, World world, BlockPos pos) {
        if (world.field_72995_K) {
            return;
        }
        // A `LinkedHashSet` visits each panel once even when `pos` is the main position or appears
        // among the connections.
        Set<BlockPos> panels = new LinkedHashSet<BlockPos>();
        panels.add(pos);
        panels.add(this.getMainPosition(state, pos));
        panels.addAll(this.getConnectedPositions(state, pos));
        for (BlockPos panelPos : panels) {
            BlockState panelState = world.func_180495_p(panelPos);
            // Skips positions that are no longer this block, states without `POWERED`, and panels
            // already at the requested value, so only real changes cause block updates.
            if (panelState.func_177230_c() != this || !panelState.func_235901_b_(AutoPortalBlock.POWERED) || panelState.func_177229_b(AutoPortalBlock.POWERED).booleanValue() == powered) continue;
            world.func_180501_a(panelPos, panelState.func_206870_a(AutoPortalBlock.POWERED, powered), 3);
        }
        // The state is read again because the loop may just have changed the block at `pos`.
        BlockState currentState = world.func_180495_p(pos);
        AutoPortalTileEntity tile = this.findController(currentState, world, pos);
        if (tile instanceof TimeAutoPortalTileEntity) {
            ((TimeAutoPortalTileEntity)tile).onAntlinePowerChanged(powered);
        }
    }

    @Nullable
    private AutoPortalTileEntity findController(BlockState state, World world, BlockPos pos) {
        // Searches in this order: the clicked panel, the main panel, the panels connected to the
        // clicked one, then those connected to the main one. The first `AutoPortalTileEntity`
        // found is returned, and `null` is returned when none of them has one.
        BlockPos main = this.getMainPosition(state, pos);
        Set<BlockPos> candidates = new LinkedHashSet<BlockPos>();
        candidates.add(pos);
        candidates.add(main);
        candidates.addAll(this.getConnectedPositions(state, pos));
        candidates.addAll(this.getConnectedPositions(state, main));
        for (BlockPos candidate : candidates) {
            TileEntity tile = world.func_175625_s(candidate);
            if (tile instanceof AutoPortalTileEntity) {
                return (AutoPortalTileEntity)tile;
            }
        }
        return null;
    }

    public void func_190948_a(ItemStack stack, @Nullable IBlockReader world, List<ITextComponent> tooltip, ITooltipFlag advanced) {
        // The tooltip text comes from the `"time_autoportal"` key through `ModUtil`.
        ModUtil.addTooltip("time_autoportal", tooltip);
    }
}
