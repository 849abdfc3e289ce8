// Stand-in for Minecraft 1.16.5's Entity: position, motion, rotation, ticks, persistent data and
// block-only ray picking and collision.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.block.BlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private int entityId = NEXT_ID.incrementAndGet();
    protected UUID entityUniqueID = UUID.randomUUID();
    public World field_70170_p;
    public boolean field_70128_L;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70126_B;
    public float field_70127_C;
    public int field_70173_aa;
    public boolean field_70122_E;
    private double posX;
    private double posY;
    private double posZ;
    private Vector3d motion = Vector3d.field_186680_a;
    private AxisAlignedBB boundingBox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    private boolean noGravity;
    private boolean sneaking;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity ridingEntity;
    private CompoundNBT persistentData;

    public Entity(EntityType<?> type, World world) {
        this.type = type;
        this.field_70170_p = world;
        func_70107_b(0.0D, 0.0D, 0.0D);
    }

    public int func_145782_y() {
        return entityId;
    }

    public UUID func_110124_au() {
        return entityUniqueID;
    }

    public void func_184221_a(UUID id) {
        this.entityUniqueID = id;
    }

    public EntityType<?> func_200600_R() {
        return type;
    }

    public ITextComponent func_200200_C_() {
        // The registry name stands in here; Minecraft gives the custom name if set, else the
        // translated type name.
        return new StringTextComponent(type == null ? getClass().getSimpleName() : String.valueOf(type.getRegistryName()));
    }

    public float func_213311_cf() {
        return type == null ? 0.25F : type.func_220333_h();
    }

    public float func_213302_cg() {
        return type == null ? 0.25F : type.func_220334_j();
    }

    public float func_70047_e() {
        return func_213302_cg() * 0.85F;
    }

    public double func_226277_ct_() {
        return posX;
    }

    public double func_226278_cu_() {
        return posY;
    }

    public double func_226281_cx_() {
        return posZ;
    }

    public Vector3d func_213303_ch() {
        return new Vector3d(posX, posY, posZ);
    }

    public BlockPos func_233580_cy_() {
        return new BlockPos(posX, posY, posZ);
    }

    public void func_70107_b(double x, double y, double z) {
        posX = x;
        posY = y;
        posZ = z;
        double half = func_213311_cf() / 2.0D;
        boundingBox = new AxisAlignedBB(x - half, y, z - half, x + half, y + func_213302_cg(), z + half);
    }

    public void func_70080_a(double x, double y, double z, float yaw, float pitch) {
        func_70107_b(x, y, z);
        field_70142_S = x;
        field_70137_T = y;
        field_70136_U = z;
        field_70177_z = field_70126_B = yaw;
        field_70125_A = field_70127_C = pitch;
    }

    public Vector3d func_213322_ci() {
        return motion;
    }

    public void func_213293_j(double x, double y, double z) {
        motion = new Vector3d(x, y, z);
    }

    public float func_70079_am() {
        return 0.0F;
    }

    public void func_70034_d(float yaw) {
    }

    public AxisAlignedBB func_174813_aQ() {
        return boundingBox;
    }

    public Vector3d func_174824_e(float partialTicks) {
        return new Vector3d(posX, posY + func_70047_e(), posZ);
    }

    public Vector3d func_70676_i(float partialTicks) {
        double pitch = field_70125_A * (Math.PI / 180.0D);
        double yaw = -field_70177_z * (Math.PI / 180.0D);
        double horizontal = Math.cos(pitch);
        return new Vector3d(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** pick: the first block outline on the line of sight, or a miss at its end. */
    public RayTraceResult func_213324_a(double distance, float partialTicks, boolean fluids) {
        Vector3d eyes = func_174824_e(partialTicks);
        // The fluids flag and partialTicks are ignored here; Minecraft's pick passes the fluid
        // mode to the ray trace and interpolates the eyes and look.
        return field_70170_p.rayTraceBlocks(eyes, eyes.func_178787_e(func_70676_i(partialTicks).func_186678_a(distance)));
    }

    public Direction func_174811_aO() {
        return Direction.func_176733_a(field_70177_z);
    }

    public double func_70068_e(Entity other) {
        double dx = posX - other.posX;
        double dy = posY - other.posY;
        double dz = posZ - other.posZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean func_70089_S() {
        return !field_70128_L;
    }

    /** canBeCollidedWith: whether the crosshair can pick this entity. */
    public boolean func_70067_L() {
        return false;
    }

    public boolean func_225608_bj_() {
        return sneaking;
    }

    public void func_226284_e_(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean func_184218_aH() {
        return ridingEntity != null;
    }

    public List<Entity> func_184188_bt() {
        return new ArrayList<>(passengers);
    }

    /** startRiding */
    public boolean func_184220_m(Entity vehicle) {
        // This stub always succeeds; Minecraft's startRiding returns false when the vehicle cannot
        // be ridden by this entity.
        func_184210_p();
        ridingEntity = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void func_184210_p() {
        if (ridingEntity != null) {
            ridingEntity.passengers.remove(this);
            ridingEntity = null;
        }
    }

    public void func_189654_d(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean func_189652_ae() {
        return noGravity;
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    public void func_70106_y() {
        field_70128_L = true;
    }

    /** Forge: the stack a creative pick-block on this entity gives. */
    public ItemStack getPickedResult(RayTraceResult target) {
        // This stub always gives empty; Forge's default gives the matching item for paintings,
        // minecarts, boats and similar, else the type's spawn egg.
        return ItemStack.field_190927_a;
    }

    public CompoundNBT getPersistentData() {
        if (persistentData == null) persistentData = new CompoundNBT();
        return persistentData;
    }

    /** tick */
    public void func_70071_h_() {
        field_70142_S = posX;
        field_70137_T = posY;
        field_70136_U = posZ;
        field_70126_B = field_70177_z;
        field_70127_C = field_70125_A;
        field_70173_aa++;
        if (ridingEntity != null) {
            // Passengers sit at the vehicle's full height here; Minecraft uses the vehicle's
            // mounted offset, three quarters of its height by default.
            func_70107_b(ridingEntity.posX, ridingEntity.posY + ridingEntity.func_213302_cg(), ridingEntity.posZ);
        }
    }

    /** move: moves by the offset, stopped by the collision shapes of blocks, one axis at a time. */
    public void func_213315_a(Vector3d offset) {
        // Y is clipped first, then always X before Z; Minecraft clips Z before X when the Z move
        // is larger and also handles step-up and entity collisions.
        double dy = field_70170_p.clipMovement(boundingBox, Direction.Axis.Y, offset.field_72448_b);
        AxisAlignedBB moved = boundingBox.func_72317_d(0, dy, 0);
        double dx = field_70170_p.clipMovement(moved, Direction.Axis.X, offset.field_72450_a);
        moved = moved.func_72317_d(dx, 0, 0);
        double dz = field_70170_p.clipMovement(moved, Direction.Axis.Z, offset.field_72449_c);
        field_70122_E = offset.field_72448_b < 0 && dy != offset.field_72448_b;
        func_70107_b(posX + dx, posY + dy, posZ + dz);
        motion = new Vector3d(dx != offset.field_72450_a ? 0 : motion.field_72450_a,
                dy != offset.field_72448_b ? 0 : motion.field_72448_b,
                dz != offset.field_72449_c ? 0 : motion.field_72449_c);
        func_145775_I();
    }

    /** checkInsideBlocks: each block the slightly shrunk box is in is told the entity is inside it. */
    public void func_145775_I() {
        AxisAlignedBB box = boundingBox.func_186662_g(-0.001D);
        for (int x = (int) Math.floor(box.field_72340_a); x <= (int) Math.floor(box.field_72336_d); x++) {
            for (int y = (int) Math.floor(box.field_72338_b); y <= (int) Math.floor(box.field_72337_e); y++) {
                for (int z = (int) Math.floor(box.field_72339_c); z <= (int) Math.floor(box.field_72334_f); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = field_70170_p.func_180495_p(pos);
                    state.func_177230_c().func_196262_a(state, field_70170_p, pos, this);
                }
            }
        }
    }

    /** read: restores what writeWithoutTypeId saved. */
    public void func_70020_e(CompoundNBT nbt) {
        // Separate PosX, MotionX and Yaw style keys are used here, not Minecraft's Pos, Motion and
        // Rotation lists, so this data does not match the game's save format.
        func_70080_a(nbt.func_74769_h("PosX"), nbt.func_74769_h("PosY"), nbt.func_74769_h("PosZ"),
                (float) nbt.func_74769_h("Yaw"), (float) nbt.func_74769_h("Pitch"));
        motion = new Vector3d(nbt.func_74769_h("MotionX"), nbt.func_74769_h("MotionY"), nbt.func_74769_h("MotionZ"));
        if (nbt.func_186855_b("UUID")) entityUniqueID = nbt.func_186857_a("UUID");
        noGravity = nbt.func_74767_n("NoGravity");
        if (nbt.func_74764_b("ForgeData")) persistentData = nbt.func_74775_l("ForgeData").func_74737_b();
        func_70037_a(nbt);
    }

    /** writeWithoutTypeId */
    public CompoundNBT func_189511_e(CompoundNBT nbt) {
        nbt.func_74780_a("PosX", posX);
        nbt.func_74780_a("PosY", posY);
        nbt.func_74780_a("PosZ", posZ);
        nbt.func_74780_a("MotionX", motion.field_72450_a);
        nbt.func_74780_a("MotionY", motion.field_72448_b);
        nbt.func_74780_a("MotionZ", motion.field_72449_c);
        nbt.func_74780_a("Yaw", field_70177_z);
        nbt.func_74780_a("Pitch", field_70125_A);
        nbt.func_186854_a("UUID", entityUniqueID);
        nbt.func_74757_a("NoGravity", noGravity);
        if (persistentData != null) nbt.func_218657_a("ForgeData", persistentData.func_74737_b());
        func_213281_b(nbt);
        return nbt;
    }

    /** readAdditional */
    protected void func_70037_a(CompoundNBT nbt) {
    }

    /** writeAdditional */
    protected void func_213281_b(CompoundNBT nbt) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + func_200200_C_().getString() + ", id=" + entityId
                + String.format(", x=%.2f, y=%.2f, z=%.2f]", posX, posY, posZ);
    }
}
