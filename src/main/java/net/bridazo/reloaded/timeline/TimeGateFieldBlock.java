/*
 * Implements a two-block time gate field that, when a server-side player collides with it, sets a
 * persistent per-player flag deciding whether time portals may be placed, and sends each decision
 * to that player's client. The block state combines the shared fizzler AXIS and ROTATED properties
 * with HALF and INVERTED. greenFacing turns these into a green face, and isFlatField separates
 * floor and ceiling fields from upright ones. updatePlayerPassage then decides by the player's
 * side or by their direction of travel against that face. blocksPortalShot separately samples a
 * line for gate blocks, and canPlaceTimePortals reads the flag back.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.EnumProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.DoubleBlockHalf;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.bridazo.common.blocks.DoubleBlock;
import net.bridazo.common.sorted.fizzler.FizzlerFieldBlock;
import net.bridazo.reloaded.network.ModNetwork;

public final class TimeGateFieldBlock extends DoubleBlock {
    /**
     * Persistent-data key for the permission flag; when the key is absent, canPlaceTimePortals
     * treats the player as enabled.
     */
    private static final String TIME_PORTALS_ENABLED =
            "portalmodreloaded:time_portals_enabled";

    /**
     * Reuses the fizzler field's property instances, so both blocks register the very same AXIS
     * and ROTATED objects.
     */
    public static final EnumProperty<Direction.Axis> AXIS = FizzlerFieldBlock.AXIS;
    public static final BooleanProperty ROTATED = FizzlerFieldBlock.ROTATED;
    /**
     * When true, greenFacing reverses the computed green face, which swaps the side or travel
     * direction that enables time portals.
     */
    public static final BooleanProperty INVERTED = BooleanProperty.func_177716_a("inverted");

    public TimeGateFieldBlock(AbstractBlock.Properties properties) {
        super(properties);
        this.func_180632_j(this.func_176223_P()
                .func_206870_a(AXIS, Direction.Axis.X)
                .func_206870_a(ROTATED, false)
                .func_206870_a(HALF, DoubleBlockHalf.LOWER)
                .func_206870_a(INVERTED, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        // Every property set in the constructor must be registered here, because setting an
        // unregistered property on a state throws; HALF comes from DoubleBlock.
        builder.func_206894_a(AXIS, ROTATED, HALF, INVERTED);
    }

    /**
     * Maps axis and rotation to a direction: X unrotated gives UP, X rotated gives SOUTH and Y
     * unrotated gives SOUTH; INVERTED and HALF play no part.
     */
    public Direction getUpperDirection(BlockState state) {
        Direction.Axis axis = state.func_177229_b(AXIS);
        boolean rotated = state.func_177229_b(ROTATED);

        if (axis == Direction.Axis.Y) {
            return rotated ? Direction.EAST : Direction.SOUTH;
        }
        if (axis == Direction.Axis.X) {
            return rotated ? Direction.SOUTH : Direction.UP;
        }
        // Z axis
        return rotated ? Direction.EAST : Direction.UP;
    }

    @Override
    public VoxelShape func_220053_a(BlockState state, IBlockReader world, BlockPos pos, ISelectionContext context) {
        // The field has no outline; passage is detected from the occupied block position.
        return VoxelShapes.func_197880_a();
    }

    @Override
    public void func_196262_a(BlockState state, World world, BlockPos pos, Entity entity) {
        // Only players on the server are handled, so the persistent flag changes and packets are
        // sent only there.
        if (world.field_72995_K || !(entity instanceof PlayerEntity)) {
            return;
        }
        updatePlayerPassage(state, pos, (PlayerEntity) entity);
    }

    /**
     * Passing null makes the passage check use the player's own motion vector.
     */
    static void updatePlayerPassage(BlockState state, BlockPos gatePos, PlayerEntity player) {
        updatePlayerPassage(state, gatePos, player, null);
    }

    /**
     * Flat fields decide by which side of the plane the player stands on: the side away from the
     * green face, reached through it, enables time portals. Upright fields decide by the direction
     * of travel: moving against the green face enables time portals and moving along it disables
     * them.
     */
    static void updatePlayerPassage(BlockState state, BlockPos gatePos, PlayerEntity player,
                                    Vector3d measuredMotion) {
        Direction greenFace = greenFacing(state);
        if (isFlatField(state)) {
            // Floor and ceiling fields use the player's height relative to the gate's own plane.
            boolean aboveGate = player.func_226278_cu_() >= gatePos.func_177956_o();
            boolean greenIsAbove = greenFace == Direction.UP;
            setTimePortalsEnabled(player, aboveGate != greenIsAbove);
            return;
        }

        Vector3d motion = measuredMotion != null ? measuredMotion : player.func_213322_ci();
        // A squared length under 1e-6 means a speed below 0.001 blocks per tick.
        if (motion.func_189985_c() < 1.0E-6) {
            // Without usable motion, fall back to the displacement since the last tick.
            motion = new Vector3d(
                    player.func_226277_ct_() - player.field_70142_S,
                    player.func_226278_cu_() - player.field_70137_T,
                    player.func_226281_cx_() - player.field_70136_U);
        }
        // Dot product of the motion with the green face's unit normal: for a green face EAST,
        // motion (-0.2, 0, 0) gives -0.2 and enables time portals, while (0.2, 0, 0) disables
        // them.
        double towardGreen = motion.field_72450_a * greenFace.func_82601_c()
                + motion.field_72448_b * greenFace.func_96559_d()
                + motion.field_72449_c * greenFace.func_82599_e();
        // Near-zero motion across the field keeps the previous permission state.
        if (Math.abs(towardGreen) < 0.001) {
            return;
        }
        setTimePortalsEnabled(player, towardGreen < 0.0);
    }

    static boolean isFlatField(BlockState state) {
        // Rotated X- or Z-axis fields lie flat, and greenFacing gives them DOWN, or UP when
        // inverted; a Y-axis field counts as upright whether rotated or not.
        return state.func_177229_b(ROTATED)
                && state.func_177229_b(AXIS) != Direction.Axis.Y;
    }

    public static boolean canPlaceTimePortals(PlayerEntity player) {
        CompoundNBT data = player.getPersistentData();
        return !data.func_74764_b(TIME_PORTALS_ENABLED)
                || data.func_74767_n(TIME_PORTALS_ENABLED);
    }

    /**
     * Returns {@code true} when a time gate field or time gate emitter lies on
     * the sampled line between {@code start} and {@code end}.
     */
    public static boolean blocksPortalShot(World world, Vector3d start, Vector3d end) {
        Vector3d delta = end.func_178788_d(start);
        // Eight steps per block of distance, with at least one: a 2.5-block shot gives 20 steps,
        // and the loop tests 21 points 0.125 blocks apart, both ends included.
        int samples = Math.max(1, (int) Math.ceil(start.func_72438_d(end) * 8));
        for (int sample = 0; sample <= samples; ++sample) {
            Vector3d point = start.func_178787_e(
                    delta.func_186678_a((double) sample / (double) samples));
            // Each sample is judged by the block it falls in, not by a shape.
            BlockPos position = new BlockPos(point);
            BlockState state = world.func_180495_p(position);
            if (state.func_177230_c() instanceof TimeGateFieldBlock
                    || state.func_177230_c() instanceof TimeGateEmitterBlock) {
                return true;
            }
        }
        return false;
    }

    public static void setTimePortalsEnabled(PlayerEntity player, boolean enabled) {
        CompoundNBT data = player.getPersistentData();
        // When the stored state already matches, nothing is written but the packet is still sent,
        // so the client is told again on every collision; players that are not server players get
        // no packet.
        if (canPlaceTimePortals(player) == enabled) {
            if (player instanceof ServerPlayerEntity) {
                ModNetwork.sendTimePortalPermission((ServerPlayerEntity) player, enabled);
            }
            return;
        }
        data.func_74757_a(TIME_PORTALS_ENABLED, enabled);
        if (player instanceof ServerPlayerEntity) {
            ModNetwork.sendTimePortalPermission((ServerPlayerEntity) player, enabled);
        }
    }

    public static void syncTimePortalPermission(ServerPlayerEntity player) {
        // Sends the effective value, which is true for a player whose data has no flag yet.
        ModNetwork.sendTimePortalPermission(player, canPlaceTimePortals(player));
    }

    private static Direction greenFacing(BlockState state) {
        Direction.Axis axis = state.func_177229_b(AXIS);
        boolean rotated = state.func_177229_b(ROTATED);
        Direction green;
        // Flat fields face DOWN on both non-Y axes, while upright fields pick a horizontal face
        // from axis and rotation; for example, Z unrotated gives EAST, and inverted turns that
        // into WEST.
        if (rotated && axis != Direction.Axis.Y) {
            green = Direction.DOWN;
        } else if (axis == Direction.Axis.X) {
            green = rotated ? Direction.NORTH : Direction.SOUTH;
        } else if (axis == Direction.Axis.Z) {
            green = rotated ? Direction.WEST : Direction.EAST;
        } else {
            green = rotated ? Direction.SOUTH : Direction.WEST;
        }
        return state.func_177229_b(INVERTED) ? green.func_176734_d() : green;
    }
}
