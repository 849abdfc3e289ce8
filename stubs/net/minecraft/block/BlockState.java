// Stand-in for Minecraft 1.16.5's BlockState: one canonical state of a block.
package net.minecraft.block;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.block.material.Material;
import net.minecraft.state.Property;
import net.minecraft.state.StateHolder;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

/**
 * Each answer is read from the owning block at call time; func_200132_m needs both the solid flag
 * and a solid material.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    public Block func_177230_c() {
        return owner;
    }

    public boolean func_196958_f() {
        return owner.isAir(this);
    }

    public boolean func_200132_m() {
        return owner.properties.solid && owner.properties.material.func_76220_a();
    }

    public Material func_185904_a() {
        return owner.properties.material;
    }

    public void func_215697_a(World world, BlockPos pos, Block fromBlock, BlockPos fromPos, boolean isMoving) {
        owner.func_220069_a(this, world, pos, fromBlock, fromPos, isMoving);
    }

    public boolean hasTileEntity() {
        return owner.hasTileEntity(this);
    }

    @Nullable
    public TileEntity createTileEntity(IBlockReader world) {
        return owner.createTileEntity(this, world);
    }
}
