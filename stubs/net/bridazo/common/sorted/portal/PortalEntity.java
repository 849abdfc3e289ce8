// Stand-in for the base mod's PortalEntity: one end of a gun's portal pair, 1 wide and 2 long on a
// block face. Its position is the centre of that rectangle on the face; `up` runs along its long side
// (UP on walls, the shooter's facing on floors and ceilings). Living ITeleportable2 entities that
// touch it go to the pair's other end (same world only). A portal closes when a block it sat on is gone.
package net.bridazo.common.sorted.portal;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import javax.annotation.Nullable;
import net.bridazo.core.BridaZo;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

public class PortalEntity extends Entity {
    /** How far the portal's box reaches into the blocks behind it and out of its face, for touching. */
    private static final double DEPTH_IN = 0.1D;
    private static final double DEPTH_OUT = 0.01D;
    @Nullable
    private UUID gunUUID;
    private PortalEnd end = PortalEnd.PRIMARY;
    private String color = "BLUE";
    private Direction facing = Direction.NORTH;
    private Direction up = Direction.UP;
    /** Whether both blocks behind were there at the last tick (a device's portal may hang in the air). */
    private boolean supported;

    public PortalEntity(World world) {
        super(BridaZo.PORTAL.get(), world);
    }

    /** Sets what a placer decides: which end, its colour and its orientation. */
    void setPlacement(PortalEnd end, String color, Direction facing, Direction up) {
        this.end = end;
        this.color = color;
        this.facing = facing;
        this.up = up;
    }

    @Nullable
    public UUID getGunUUID() {
        return gunUUID;
    }

    public void setGunUUID(@Nullable UUID gunUUID) {
        this.gunUUID = gunUUID;
    }

    public PortalEnd getEnd() {
        return end;
    }

    public String getColor() {
        return color;
    }

    /** The face the portal looks out of. */
    public Direction getFacing() {
        return facing;
    }

    /** The two blocks the portal sits on. */
    public Collection<BlockPos> getBlocksBehind() {
        Vector3d back = func_213303_ch().func_178787_e(vector(facing, -0.5D));
        return Arrays.asList(new BlockPos(back.func_178787_e(vector(up, -0.5D))),
                new BlockPos(back.func_178787_e(vector(up, 0.5D))));
    }

    /**
     * The 1 x 2 rectangle on the face, reaching DEPTH_IN into the blocks behind and DEPTH_OUT out of
     * the face (little, so that looking at the face still targets the block).
     */
    @Override
    public AxisAlignedBB func_174813_aQ() {
        int axis = facing.func_176740_k().ordinal();
        double[] centre = {func_226277_ct_(), func_226278_cu_(), func_226281_cx_()};
        double[] min = centre.clone();
        double[] max = centre.clone();
        min[up.func_176740_k().ordinal()] -= 1.0D;
        max[up.func_176740_k().ordinal()] += 1.0D;
        min[3 - axis - up.func_176740_k().ordinal()] -= 0.5D;
        max[3 - axis - up.func_176740_k().ordinal()] += 0.5D;
        boolean positive = facing.func_176743_c() == Direction.AxisDirection.POSITIVE;
        min[axis] -= positive ? DEPTH_IN : DEPTH_OUT;
        max[axis] += positive ? DEPTH_OUT : DEPTH_IN;
        return new AxisAlignedBB(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    /** Full entity NBT with the type id; false when the type has no id. */
    public boolean saveGlobal(CompoundNBT nbt) {
        if (func_200600_R().getRegistryName() == null) return false;
        nbt.func_74778_a("id", func_200600_R().getRegistryName().toString());
        func_189511_e(nbt);
        return true;
    }

    @Override
    protected void func_213281_b(CompoundNBT nbt) {
        if (gunUUID != null) nbt.func_186854_a("GunUUID", gunUUID);
        nbt.func_74778_a("End", end.name());
        nbt.func_74778_a("Color", color);
        nbt.func_74768_a("Facing", facing.func_176745_a());
        nbt.func_74768_a("Up", up.func_176745_a());
    }

    @Override
    protected void func_70037_a(CompoundNBT nbt) {
        gunUUID = nbt.func_186855_b("GunUUID") ? nbt.func_186857_a("GunUUID") : null;
        setPlacement(PortalEnd.valueOf(nbt.func_74779_i("End")), nbt.func_74779_i("Color"),
                Direction.func_82600_a(nbt.func_74762_e("Facing")), Direction.func_82600_a(nbt.func_74762_e("Up")));
    }

    /** What a client needs to show the portal; readSpawnData reads it back in the same order. */
    public void writeSpawnData(PacketBuffer buffer) {
        buffer.func_179252_a(func_110124_au());
        buffer.writeDouble(func_226277_ct_());
        buffer.writeDouble(func_226278_cu_());
        buffer.writeDouble(func_226281_cx_());
        buffer.writeBoolean(gunUUID != null);
        if (gunUUID != null) buffer.func_179252_a(gunUUID);
        buffer.writeByte(end.ordinal());
        buffer.func_211400_a(color, 64);
        buffer.writeByte(facing.func_176745_a());
        buffer.writeByte(up.func_176745_a());
    }

    public void readSpawnData(PacketBuffer buffer) {
        func_184221_a(buffer.func_179253_g());
        func_70107_b(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        gunUUID = buffer.readBoolean() ? buffer.func_179253_g() : null;
        setPlacement(PortalEnd.values()[buffer.readByte()], buffer.func_150789_c(64),
                Direction.func_82600_a(buffer.readByte()), Direction.func_82600_a(buffer.readByte()));
    }

    /**
     * Server side: closes when a block behind it turned to air; sends touching travellers to the other
     * end, unless they just came out of this one; a traveller that came out of this one is released (-1)
     * once it no longer touches it.
     */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (field_70170_p.field_72995_K) return;
        boolean wasSupported = supported;
        supported = getBlocksBehind().stream().noneMatch(pos -> field_70170_p.func_180495_p(pos).func_196958_f());
        if (wasSupported && !supported) {
            PortalManager.getInstance().scheduleRemoval(this);
            return;
        }
        AxisAlignedBB box = func_174813_aQ();
        for (Entity entity : field_70170_p.entities()) {
            if (!(entity instanceof LivingEntity) || !(entity instanceof ITeleportable2) || !entity.func_70089_S()
                    || entity.field_70170_p.field_72995_K) {
                continue;
            }
            ITeleportable2 traveller = (ITeleportable2) entity;
            boolean touching = entity.func_174813_aQ().func_72326_a(box);
            if (traveller.getJustUsedPortal() == func_145782_y()) {
                if (!touching) traveller.setJustUsedPortal(-1);
            } else if (touching) {
                PortalEntity exit = gunUUID == null ? null : PortalManager.getInstance().get(gunUUID, end.other());
                if (exit != null && exit.func_70089_S() && exit.field_70170_p == field_70170_p) exit.receive(entity);
            }
        }
    }

    /**
     * Puts the entity just in front of this portal (still touching it), at its lower edge on a wall,
     * looking out of it, with its speed turned to point out of it.
     */
    private void receive(Entity entity) {
        double gap = DEPTH_OUT / 2.0D;
        double out = facing.func_176740_k().func_176722_c() ? entity.func_213311_cf() / 2.0D + gap : gap;
        Vector3d at = func_213303_ch().func_178787_e(vector(facing, out));
        double y = facing == Direction.UP ? at.field_72448_b
                : facing == Direction.DOWN ? at.field_72448_b - entity.func_213302_cg() : func_174813_aQ().field_72338_b;
        float yaw = facing.func_176740_k().func_176722_c()
                ? (float) Math.toDegrees(Math.atan2(-facing.func_82601_c(), facing.func_82599_e())) : entity.field_70177_z;
        double speed = Math.sqrt(entity.func_213322_ci().func_189985_c());
        entity.func_70080_a(at.field_72450_a, y, at.field_72449_c, yaw, entity.field_70125_A);
        entity.func_213293_j(facing.func_82601_c() * speed, facing.func_96559_d() * speed, facing.func_82599_e() * speed);
        ((ITeleportable2) entity).setJustUsedPortal(func_145782_y());
    }

    private static Vector3d vector(Direction direction, double length) {
        return new Vector3d(direction.func_82601_c() * length, direction.func_96559_d() * length,
                direction.func_82599_e() * length);
    }
}
