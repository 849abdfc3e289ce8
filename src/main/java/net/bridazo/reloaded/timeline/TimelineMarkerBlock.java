/*
 * Handles wrench use on a timeline marker block tied to one TimelinePeriod. Clicks without a
 * WrenchItem pass through. On the server, a marker already linked as a region marker is resized
 * through TimelineLinkService, and any other marker goes to TimelineMarkerWrenchService.use.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.items.WrenchItem;

public final class TimelineMarkerBlock extends Block {
    /**
     * Fixed at construction and passed to every service call, so each registered instance of this
     * block answers for a single period.
     */
    private final TimelinePeriod period;

    public TimelineMarkerBlock(AbstractBlock.Properties properties, TimelinePeriod period) {
        super(properties);
        this.period = period;
    }

    @Override
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player,
                                           Hand hand, BlockRayTraceResult hit) {
        ItemStack held = player.func_184586_b(hand);
        if (!(held.func_77973_b() instanceof WrenchItem)) {
            return ActionResultType.PASS;
        }

        // Answers SUCCESS with no service call, and the ServerWorld and ServerPlayerEntity casts
        // below depend on this early return.
        if (world.field_72995_K) {
            return ActionResultType.SUCCESS;
        }

        if (TimelineLinkService.isLinkedRegionMarker((ServerWorld) world, pos, period)) {
            // Step size for the resize: 5 when func_225608_bj_ is set, otherwise 1.
            int amount = player.func_225608_bj_() ? 5 : 1;
            TimelineLinkService.resizeRegionMarker((ServerWorld) world, pos, period, hit.func_216354_b(), amount,
                    (ServerPlayerEntity) player);
            return ActionResultType.SUCCESS;
        }

        TimelineMarkerWrenchService.use(player, world, pos, period);
        return ActionResultType.SUCCESS;
    }
}
