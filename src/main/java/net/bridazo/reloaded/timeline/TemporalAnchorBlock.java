/*
 * Block with a timeline period state, defaulting to past, that accepts portals on every face and
 * cannot be pushed by pistons. A wrench used on it passes the position, its period and the
 * player's sneaking state to TimelineMarkerWrenchService, on the server only.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.PushReaction;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.state.EnumProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;
import net.bridazo.common.blocks.PortalableBlock;
import net.bridazo.common.items.WrenchItem;

public final class TemporalAnchorBlock extends Block implements PortalableBlock {
    public static final EnumProperty<TimelinePeriod> PERIOD = EnumProperty.func_177709_a("period", TimelinePeriod.class);

    public TemporalAnchorBlock(AbstractBlock.Properties properties) {
        super(properties);
        // Placed blocks start in the past period.
        this.func_180632_j(this.func_176194_O().func_177621_b().func_206870_a(PERIOD, TimelinePeriod.PAST));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(PERIOD);
    }

    @Override
    public boolean isPortalableOnFace(BlockState state, Direction face) {
        return true;
    }

    @Override
    public PushReaction func_149656_h(BlockState state) {
        // BLOCK stops pistons from moving it.
        return PushReaction.BLOCK;
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos,
                                           PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        ItemStack held = player.func_184586_b(hand);
        // With any other held item it passes, leaving normal handling to the item.
        if (!(held.func_77973_b() instanceof WrenchItem)) return ActionResultType.PASS;
        // The client reports success without acting, so the hand swings while the server performs
        // the wrench action.
        if (world.field_72995_K) return ActionResultType.SUCCESS;
        // The last argument is the player's sneaking state.
        TimelineMarkerWrenchService.use(player, world, pos, state.func_177229_b(PERIOD), player.func_225608_bj_());
        return ActionResultType.SUCCESS;
    }
}
