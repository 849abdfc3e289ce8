// Stand-in for Minecraft 1.16.5's TileEntity: data attached to one block position, saved as NBT with
// its id and position.
package net.minecraft.tileentity;

import javax.annotation.Nullable;
import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class TileEntity {
    private final TileEntityType<?> type;
    @Nullable
    protected World field_145850_b;
    protected BlockPos field_174879_c = BlockPos.field_177992_a;
    private boolean removed;
    private int dirtyCount;

    public TileEntity(TileEntityType<?> type) {
        this.type = type;
    }

    public TileEntityType<?> func_200662_C() {
        return type;
    }

    @Nullable
    public World func_145831_w() {
        return field_145850_b;
    }

    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    /** setWorldAndPos */
    public void func_226984_a_(World world, BlockPos pos) {
        this.field_145850_b = world;
        this.field_174879_c = pos.func_185334_h();
    }

    public BlockState func_195044_w() {
        return field_145850_b.func_180495_p(field_174879_c);
    }

    public void func_70296_d() {
        // Only counts the call, where the game marks the chunk as changed and updates comparators
        // next to the block.
        dirtyCount++;
    }

    /** How many times the tile was marked dirty. */
    public int dirtyCount() {
        return dirtyCount;
    }

    public CompoundNBT func_189515_b(CompoundNBT nbt) {
        // A type without a registry name writes no id here, where the game throws.
        if (type != null && type.getRegistryName() != null) nbt.func_74778_a("id", type.getRegistryName().toString());
        nbt.func_74768_a("x", field_174879_c.func_177958_n());
        nbt.func_74768_a("y", field_174879_c.func_177956_o());
        nbt.func_74768_a("z", field_174879_c.func_177952_p());
        return nbt;
    }

    public void func_230337_a_(BlockState state, CompoundNBT nbt) {
        field_174879_c = new BlockPos(nbt.func_74762_e("x"), nbt.func_74762_e("y"), nbt.func_74762_e("z"));
    }

    /** remove */
    public void func_145843_s() {
        removed = true;
    }

    public boolean func_145837_r() {
        return removed;
    }
}
