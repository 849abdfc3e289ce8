/*
 * A panel block that accepts portals only while its TIME_PORTAL_ACTIVE state is true, or while a
 * placement runs inside duringTimePortalPlacement on the same thread. setPortalSurfaceActive sets
 * that state on the lunecast blocks behind a portal. The thread-local flag covers the time before
 * the surface is marked active.
 */
package net.bridazo.reloaded.timeline;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.ItemStack;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.blocks.PortalableBlock;
import net.bridazo.common.sorted.panel.PanelBlock;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.core.util.ModUtil;

public class TpoLunecastBlock extends PanelBlock implements PortalableBlock {
    public static final BooleanProperty TIME_PORTAL_ACTIVE = BooleanProperty.func_177716_a("time_portal_active");
    // Set while a time portal is being placed so the surface accepts it before it is marked active
    private static final ThreadLocal<Boolean> PLACING_TIME_PORTAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public TpoLunecastBlock(AbstractBlock.Properties properties) {
        super(properties);
        // Starts from func_176223_P() with TIME_PORTAL_ACTIVE false, so a new surface rejects
        // portals outside a placement.
        func_180632_j(this.func_176223_P().func_206870_a(TIME_PORTAL_ACTIVE, Boolean.FALSE));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(TIME_PORTAL_ACTIVE);
    }

    @Override
    public boolean isPortalableOnFace(BlockState state, Direction face) {
        // The face is ignored, so either condition accepts every face.
        return PLACING_TIME_PORTAL.get() || state.func_177229_b(TIME_PORTAL_ACTIVE);
    }

    public static <T> T duringTimePortalPlacement(Supplier<T> placement) {
        // Saving and restoring the previous value keeps an outer call's true flag when calls nest.
        // The finally block resets the flag even when the supplier throws.
        boolean previous = PLACING_TIME_PORTAL.get();
        PLACING_TIME_PORTAL.set(Boolean.TRUE);
        try {
            return placement.get();
        } finally {
            PLACING_TIME_PORTAL.set(previous);
        }
    }

    public static boolean isDuringTimePortalPlacement() {
        return PLACING_TIME_PORTAL.get();
    }

    public static void setPortalSurfaceActive(PortalEntity portal, boolean active) {
        // Acts only in a ServerWorld; in any other world nothing changes.
        if (!(portal.field_70170_p instanceof ServerWorld)) {
            return;
        }

        ServerWorld world = (ServerWorld) portal.field_70170_p;
        for (BlockPos pos : portal.getBlocksBehind()) {
            BlockState state = world.func_180495_p(pos);
            // Skips non-lunecast blocks and blocks already in the requested state, so only real
            // changes are written.
            if (state.func_177230_c() instanceof TpoLunecastBlock
                    && state.func_177229_b(TIME_PORTAL_ACTIVE) != active) {
                world.func_180501_a(pos, state.func_206870_a(TIME_PORTAL_ACTIVE, active), 3);
            }
        }
    }

    @Override
    public void func_190948_a(ItemStack stack, @Nullable IBlockReader world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        // The tooltip comes from ModUtil under the fixed key "tpo_lunecast", whatever the stack
        // and flag.
        ModUtil.addTooltip("tpo_lunecast", tooltip);
    }
}
