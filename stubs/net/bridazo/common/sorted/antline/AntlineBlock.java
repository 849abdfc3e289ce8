// Stand-in for the base mod's AntlineBlock: flat signal lines on block faces. A line is powered while
// any of its blocks gets redstone power from a non-antline neighbour, and then powers its neighbours.
package net.bridazo.common.sorted.antline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class AntlineBlock extends Block {
    public AntlineBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasTileEntity(BlockState state) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return new AntlineTileEntity();
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        return VoxelShapes.func_197880_a();
    }

    /** A placed antline is a dot on the face of the first solid neighbour (the floor first). */
    @Override
    public void func_180633_a(World world, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof AntlineTileEntity)) return;
        Direction face = Direction.DOWN;
        for (Direction direction : Direction.values()) {
            if (world.func_180495_p(pos.func_177972_a(direction)).func_200132_m()) {
                face = direction;
                break;
            }
        }
        AntlineTileEntity.Side side = AntlineTileEntity.Side.dot(face);
        ((AntlineTileEntity) tile).getSideMap().put(face, side);
        sideUpdate(world, side, pos, true, true, null);
    }

    @Override
    public void func_220069_a(BlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos,
            boolean isMoving) {
        TileEntity tile = world.func_175625_s(pos);
        if (world.field_72995_K || !(tile instanceof AntlineTileEntity)) return;
        for (AntlineTileEntity.Side side : ((AntlineTileEntity) tile).getSideMap().values()) {
            sideUpdate(world, side, pos, true, false, fromPos);
        }
    }

    /** Weak power towards every neighbour while any side is powered. */
    @Override
    public int func_180656_a(BlockState state, IBlockReader world, BlockPos pos, Direction side) {
        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof AntlineTileEntity) {
            for (AntlineTileEntity.Side antline : ((AntlineTileEntity) tile).getSideMap().values()) {
                if (antline.powered) return 15;
            }
        }
        return 0;
    }

    /**
     * Updates one side: with connect, its lines are recomputed towards the neighbouring antlines on the
     * same face; with notifyNeighbours, those neighbours reconnect too. Then the power of the whole line
     * is recomputed. source is the position that asked for the update, or null.
     */
    public void sideUpdate(World world, AntlineTileEntity.Side side, BlockPos pos, boolean connect,
            boolean notifyNeighbours, @Nullable BlockPos source) {
        if (connect) {
            side.connections.clear();
            for (Direction direction : Direction.values()) {
                if (direction.func_176740_k() != side.face.func_176740_k()
                        && sideAt(world, pos.func_177972_a(direction), side.face) != null) {
                    side.connections.add(direction);
                }
            }
        }
        if (notifyNeighbours) {
            for (Direction direction : side.connections) {
                BlockPos neighbour = pos.func_177972_a(direction);
                AntlineTileEntity.Side other = sideAt(world, neighbour, side.face);
                if (other != null && !neighbour.equals(source)) {
                    sideUpdate(world, other, neighbour, true, false, pos);
                }
            }
        }
        updateLinePower(world, pos, side.face);
    }

    /** Powers or unpowers every block of the line through pos on that face, notifying around changes. */
    private void updateLinePower(World world, BlockPos start, Direction face) {
        Set<BlockPos> line = new LinkedHashSet<>();
        Deque<BlockPos> pending = new ArrayDeque<>();
        pending.add(start);
        boolean powered = false;
        while (!pending.isEmpty()) {
            BlockPos pos = pending.removeFirst();
            AntlineTileEntity.Side side = sideAt(world, pos, face);
            if (side == null || !line.add(pos)) continue;
            powered |= receivesPower(world, pos);
            for (Direction direction : side.connections) {
                pending.add(pos.func_177972_a(direction));
            }
        }
        for (BlockPos pos : line) {
            AntlineTileEntity.Side side = sideAt(world, pos, face);
            if (side.powered != powered) {
                side.powered = powered;
                world.func_175625_s(pos).func_70296_d();
                world.func_195593_d(pos, this);
            }
        }
    }

    /** Redstone power from a neighbour that is not an antline. */
    private static boolean receivesPower(World world, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.func_177972_a(direction);
            BlockState state = world.func_180495_p(neighbour);
            if (!(state.func_177230_c() instanceof AntlineBlock)
                    && state.func_177230_c().func_180656_a(state, world, neighbour, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The non-empty antline side on that face at pos, or null. */
    @Nullable
    private static AntlineTileEntity.Side sideAt(World world, BlockPos pos, Direction face) {
        if (!(world.func_180495_p(pos).func_177230_c() instanceof AntlineBlock)) return null;
        TileEntity tile = world.func_175625_s(pos);
        AntlineTileEntity.Side side = tile instanceof AntlineTileEntity ? ((AntlineTileEntity) tile).getSideMap().get(face) : null;
        return side == null || side.isEmpty() ? null : side;
    }
}
