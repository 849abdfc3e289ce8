// Stand-in for the base mod's AutoPortalBlock: a 1 x 2 panel (main half plus the half along its up
// direction) that opens a portal on the surface behind it while POWERED. POWERED follows the indicators
// at the panel's indicator spots when there are any, else redstone power on either half.
package net.bridazo.common.sorted.autoportal;

import java.util.Collection;
import java.util.Collections;
import javax.annotation.Nullable;
import net.bridazo.common.blocks.DoubleBlock;
import net.bridazo.common.blocks.MultiBlock;
import net.bridazo.common.init.CommonInit;
import net.bridazo.common.sorted.antline.indicator.IndicatorInfo;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Tuple;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class AutoPortalBlock extends DoubleBlock implements MultiBlock {
    public static final BooleanProperty POWERED = BooleanProperty.func_177716_a("powered");
    /** The way the panel's front looks (away from the surface it is on). */
    public static final DirectionProperty FACING = DirectionProperty.func_177712_a("facing", Direction.values());
    /** The panel's up direction: from the main half to the other half, along the portal's long side. */
    public static final DirectionProperty DIRECTION = DirectionProperty.func_177712_a("direction", Direction.values());

    public AutoPortalBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(FACING, Direction.NORTH).func_206870_a(DIRECTION, Direction.UP)
                .func_206870_a(POWERED, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        super.func_206840_a(builder);
        builder.func_206894_a(FACING, DIRECTION, POWERED);
    }

    @Override
    public Direction getUpperDirection(BlockState state) {
        return state.func_177229_b(DIRECTION);
    }

    /** On a wall the panel stands upright; on a floor or ceiling its up is the way the placer looks. */
    @Nullable
    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        Direction facing = context.func_196000_l();
        Direction up = facing.func_176740_k() == Direction.Axis.Y ? context.func_195992_f() : Direction.UP;
        return withRoom(context, func_176223_P().func_206870_a(FACING, facing).func_206870_a(DIRECTION, up));
    }

    /** The sideways direction (up x facing) and the up direction of a panel, for placing its portal. */
    public Tuple<Direction, Direction> placementDirectionsFromFacingAndDirection(Direction facing, Direction direction) {
        int x = direction.func_96559_d() * facing.func_82599_e() - direction.func_82599_e() * facing.func_96559_d();
        int y = direction.func_82599_e() * facing.func_82601_c() - direction.func_82601_c() * facing.func_82599_e();
        int z = direction.func_82601_c() * facing.func_96559_d() - direction.func_96559_d() * facing.func_82601_c();
        return new Tuple<>(Direction.func_176737_a(x, y, z), direction);
    }

    /** The other panels of the same portal. */
    public Collection<BlockPos> getConnectedPositions(BlockState state, BlockPos pos) {
        return Collections.singletonList(getOtherPosition(state, pos));
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        return state.func_177229_b(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return new AutoPortalTileEntity(CommonInit.AUTOPORTAL_TILE.get());
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        if (world.field_72995_K) return;
        boolean powered = isSignalled(state, world, pos);
        if (powered != state.func_177229_b(POWERED)) {
            setAntlinePowered(powered, state, world, pos);
        }
    }

    /** All indicators on when the controller has indicators, else redstone power on either half. */
    private boolean isSignalled(BlockState state, World world, BlockPos pos) {
        BlockPos main = getMainPosition(state, pos);
        TileEntity tile = world.func_175625_s(main);
        if (tile instanceof AutoPortalTileEntity) {
            IndicatorInfo info = ((AutoPortalTileEntity) tile).checkIndicators(world.func_180495_p(main), world, main);
            if (info.hasIndicators) return info.allIndicatorsActivated;
        }
        for (BlockPos part : getAllPositions(state, pos)) {
            if (world.func_175640_z(part)) return true;
        }
        return false;
    }

    /** Writes POWERED on every panel of the portal. */
    public void setAntlinePowered(boolean powered, BlockState state, World world, BlockPos pos) {
        for (BlockPos part : getAllPositions(state, pos)) {
            BlockState partState = world.func_180495_p(part);
            if (partState.func_177230_c() == this && partState.func_177229_b(POWERED) != powered) {
                world.func_180501_a(part, partState.func_206870_a(POWERED, powered), 3);
            }
        }
    }
}
