// Stand-in for the base mod's PortalPlacer: places one end of a gun's portal pair on a block face.
// The portal is 1 wide and 2 long along `up`, centred on the block edge nearest the given position
// (so the block at the position is always covered); both blocks behind must be portalable on that
// face and both cells in front must not be solid. The new portal joins the world (a join handler may
// refuse it), then the portals it covers and the gun's old portal of the same end are removed; if one
// of them stays (a protected one), the new portal is taken away again and nothing is placed.
package net.bridazo.common.sorted.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.bridazo.common.blocks.PortalableBlock;
import net.bridazo.core.init.PacketInit;
import net.bridazo.core.math.Vec3;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.PacketDistributor;

public class PortalPlacer {
    private PortalPlacer() {
    }

    private static boolean canPlace(World world, PortalEntity portal) {
        Direction facing = portal.getFacing();
        return portal.getBlocksBehind().stream()
                .allMatch(pos -> PortalableBlock.isPortalable(world.func_180495_p(pos), facing, world))
                && portal.getBlocksBehind().stream()
                .noneMatch(pos -> world.func_180495_p(pos.func_177972_a(facing)).func_200132_m());
    }

    /** As below, telling clients about the new portal. */
    @Nullable
    public static PortalEntity placePortal(World world, PortalEnd end, String colour, UUID gun, Vec3 pos,
            Direction portalDirection, Direction multiblockDirection, boolean removeLater,
            @Nullable Direction[] excludeDirection, @Nullable ServerPlayerEntity player) {
        return placePortal(world, end, colour, gun, pos, portalDirection, multiblockDirection, removeLater, true,
                excludeDirection, player);
    }

    /**
     * Places the `end` portal of gun `gun` facing `portalDirection`, long side along
     * `multiblockDirection`, near `pos` (a point on the face). If the nearest spot does not fit, the
     * spot one block further along the long side is tried, unless that move's direction is in
     * `excludeDirection` (null excludes nothing). `removeLater` marks a portal that a device (an
     * autoportal) opens and closes itself: its spot is not checked. `sendMessage` tells the clients of
     * the dimension about the new portal. Returns null when nothing was placed.
     */
    @Nullable
    public static PortalEntity placePortal(World world, PortalEnd end, String colour, UUID gun, Vec3 pos,
            Direction portalDirection, Direction multiblockDirection, boolean removeLater, boolean sendMessage,
            @Nullable Direction[] excludeDirection, @Nullable ServerPlayerEntity player) {
        Direction.Axis upAxis = multiblockDirection.func_176740_k();
        if (upAxis == portalDirection.func_176740_k()) return null;
        double[] centre = {pos.x, pos.y, pos.z};
        int widthAxis = 3 - upAxis.ordinal() - portalDirection.func_176740_k().ordinal();
        centre[widthAxis] = Math.floor(centre[widthAxis]) + 0.5D;
        double along = centre[upAxis.ordinal()];
        double nearest = Math.round(along);
        double further = along < nearest ? nearest - 1.0D : nearest + 1.0D;
        Direction.AxisDirection sign = further > nearest ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE;
        Direction move = Arrays.stream(Direction.values())
                .filter(direction -> direction.func_176740_k() == upAxis && direction.func_176743_c() == sign)
                .findFirst().get();
        List<Double> edges = new ArrayList<>(Collections.singletonList(nearest));
        if (excludeDirection == null || Arrays.stream(excludeDirection).noneMatch(direction -> direction == move)) {
            edges.add(further);
        }
        PortalEntity portal = edges.stream()
                .map(edge -> newPortal(world, end, colour, gun, centre, upAxis.ordinal(), edge, portalDirection, multiblockDirection))
                .filter(candidate -> removeLater || canPlace(world, candidate))
                .findFirst().orElse(null);
        if (portal == null || !world.func_217376_c(portal)) return null;

        List<PortalEntity> replaced = PortalManager.getInstance().getPortalMap().values().stream()
                .flatMap(pair -> pair.portals().stream())
                .filter(old -> old.getEnd() == end && gun.equals(old.getGunUUID()) || old.field_70170_p == world && covers(old, portal))
                .collect(Collectors.toList());
        replaced.forEach(old -> PortalManager.getInstance().scheduleRemoval(old));
        for (PortalEntity old : replaced) {
            if (old.func_70089_S()) {
                portal.func_70106_y();
                return null;
            }
        }
        PortalManager.getInstance().put(gun, end, portal);
        if (sendMessage) {
            PacketInit.INSTANCE.send(PacketDistributor.DIMENSION.with(world::func_234923_W_), new SPortalSpawnPacket(portal));
        }
        return portal;
    }

    private static PortalEntity newPortal(World world, PortalEnd end, String colour, UUID gun, double[] centre, int upAxis,
            double edge, Direction facing, Direction up) {
        double[] at = centre.clone();
        at[upAxis] = edge;
        PortalEntity portal = new PortalEntity(world);
        portal.setPlacement(end, colour, facing, up);
        portal.setGunUUID(gun);
        portal.func_70107_b(at[0], at[1], at[2]);
        return portal;
    }

    /** Whether the two portals are on the same face and share a block. */
    private static boolean covers(PortalEntity old, PortalEntity portal) {
        return old.getFacing() == portal.getFacing() && !Collections.disjoint(old.getBlocksBehind(), portal.getBlocksBehind());
    }
}
