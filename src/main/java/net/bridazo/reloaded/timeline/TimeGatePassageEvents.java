/*
 * At the end of each server player tick, scans the blocks overlapping the player for a time gate
 * field or emitter. The first match goes to TimeGateFieldBlock.updatePlayerPassage, together with
 * the player's movement since the previous scanned tick. A static map keyed by player UUID keeps
 * the last position used for that movement. An emitter counts either through its stored compact
 * gate, when the player overlaps the emitter's 2x2 area, or through an adjacent field block.
 */
package net.bridazo.reloaded.timeline;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimeGatePassageEvents {
    /**
     * Position of each player at the end of its last scanned tick, overwritten on every scan.
     */
    private static final Map<UUID, Vector3d> LAST_PLAYER_POSITIONS = new HashMap<>();

    private TimeGatePassageEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K) {
            return;
        }

        PlayerEntity player = event.player;
        Vector3d currentPosition = player.func_213303_ch();
        // put returns the previous position; on the first scanned tick it is null, so movement is
        // zero, which upright fields treat as unusable and replace with the last-tick
        // displacement.
        Vector3d previousPosition = LAST_PLAYER_POSITIONS.put(player.func_110124_au(), currentPosition);
        Vector3d movement = previousPosition == null
                ? Vector3d.field_186680_a
                : currentPosition.func_178788_d(previousPosition);
        // Expand slightly so blocks just touching the player's bounds are included.
        AxisAlignedBB playerBounds = player.func_174813_aQ().func_186662_g(0.001);
        // Flooring each bound gives the block range: bounds from x 9.7 to 10.3 cover blocks 9 and
        // 10, while 10.3 to 10.9 covers only block 10.
        int minX = MathHelper.func_76128_c(playerBounds.field_72340_a);
        int maxX = MathHelper.func_76128_c(playerBounds.field_72336_d);
        int minY = MathHelper.func_76128_c(playerBounds.field_72338_b);
        int maxY = MathHelper.func_76128_c(playerBounds.field_72337_e);
        int minZ = MathHelper.func_76128_c(playerBounds.field_72339_c);
        int maxZ = MathHelper.func_76128_c(playerBounds.field_72334_f);

        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    // The scan stops at the first gate found, so at most one passage update runs
                    // per tick, in x, then y, then z order.
                    if (checkGateAt(player, new BlockPos(x, y, z), true, movement)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true once a passage update has been made; with allowUpright false, only flat fields
     * or flat compact gates count, though onPlayerTick always passes true.
     */
    private static boolean checkGateAt(PlayerEntity player, BlockPos pos, boolean allowUpright,
                                       Vector3d movement) {
        BlockState state = player.field_70170_p.func_180495_p(pos);
        if (state.func_177230_c() instanceof TimeGateFieldBlock) {
            if (!allowUpright && !TimeGateFieldBlock.isFlatField(state)) {
                return false;
            }
            TimeGateFieldBlock.updatePlayerPassage(state, pos, player, movement);
            return true;
        }

        if (state.func_177230_c() instanceof TimeGateEmitterBlock) {
            // Null when the emitter holds no compact gate, in which case only neighbouring field
            // blocks are checked.
            BlockState compactGate = TimeGateEmitterTileEntity.getCompactGateState(player.field_70170_p, pos);
            if (compactGate != null
                    && (allowUpright || TimeGateFieldBlock.isFlatField(compactGate))
                    && isInsideCompactGate(player, pos, state)) {
                TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) state.func_177230_c();
                // The main emitter position is passed as the gate position, so a flat compact gate
                // compares the player's height with the main part's Y.
                BlockPos main = emitter.getMainPosition(state, pos);
                TimeGateFieldBlock.updatePlayerPassage(compactGate, main, player, movement);
                return true;
            }
            // Directions are checked in Direction.values() order (DOWN, UP, NORTH, SOUTH, WEST,
            // EAST), and the first adjoining field wins.
            for (Direction direction : Direction.values()) {
                BlockState adjoining = player.field_70170_p.func_180495_p(pos.func_177972_a(direction));
                if (adjoining.func_177230_c() instanceof TimeGateFieldBlock
                        && (allowUpright || TimeGateFieldBlock.isFlatField(adjoining))) {
                    TimeGateFieldBlock.updatePlayerPassage(
                            adjoining, pos.func_177972_a(direction), player, movement);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInsideCompactGate(PlayerEntity player, BlockPos part, BlockState state) {
        TimeGateEmitterBlock emitter = (TimeGateEmitterBlock) state.func_177230_c();
        // The box spans main, main plus facing and both of those shifted by upper, with one added
        // to each maximum: main (0,64,0), facing EAST and upper UP give a box from (0,64,0) to
        // (2,66,1).
        BlockPos main = emitter.getMainPosition(state, part);
        BlockState mainState = player.field_70170_p.func_180495_p(main);
        // A part whose main position holds no emitter counts as outside.
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) {
            return false;
        }
        Direction facing = mainState.func_177229_b(TimeGateEmitterBlock.FACING);
        Direction upper = emitter.getUpperDirection(mainState);
        BlockPos other = main.func_177972_a(facing);
        BlockPos firstUpper = main.func_177972_a(upper);
        BlockPos otherUpper = other.func_177972_a(upper);
        int minX = Math.min(Math.min(main.func_177958_n(), other.func_177958_n()),
                Math.min(firstUpper.func_177958_n(), otherUpper.func_177958_n()));
        int minY = Math.min(Math.min(main.func_177956_o(), other.func_177956_o()),
                Math.min(firstUpper.func_177956_o(), otherUpper.func_177956_o()));
        int minZ = Math.min(Math.min(main.func_177952_p(), other.func_177952_p()),
                Math.min(firstUpper.func_177952_p(), otherUpper.func_177952_p()));
        int maxX = Math.max(Math.max(main.func_177958_n(), other.func_177958_n()),
                Math.max(firstUpper.func_177958_n(), otherUpper.func_177958_n())) + 1;
        int maxY = Math.max(Math.max(main.func_177956_o(), other.func_177956_o()),
                Math.max(firstUpper.func_177956_o(), otherUpper.func_177956_o())) + 1;
        int maxZ = Math.max(Math.max(main.func_177952_p(), other.func_177952_p()),
                Math.max(firstUpper.func_177952_p(), otherUpper.func_177952_p())) + 1;
        // AxisAlignedBB.intersects needs a positive overlap, so a player only touching the box's
        // faces counts as outside.
        return player.func_174813_aQ().func_72326_a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));
    }
}
