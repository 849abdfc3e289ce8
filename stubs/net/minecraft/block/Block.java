// Stand-in for Minecraft 1.16.5's Block: builds its state container from func_206840_a and takes its
// first state as the default; Forge's tile entity hooks sit here too.
package net.minecraft.block;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

/**
 * The constructor calls the overridable func_206840_a before any subclass field is set, then takes
 * the container's first state as the default.
 */
public class Block extends AbstractBlock implements IItemProvider {
    private final StateContainer<Block, BlockState> stateContainer;
    private BlockState defaultState;

    public Block(AbstractBlock.Properties properties) {
        super(properties);
        StateContainer.Builder<Block, BlockState> builder = new StateContainer.Builder<>(this);
        func_206840_a(builder);
        this.stateContainer = builder.func_235882_a_(BlockState::new);
        this.defaultState = stateContainer.func_177621_b();
    }

    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
    }

    public final BlockState func_176223_P() {
        return defaultState;
    }

    protected final void func_180632_j(BlockState state) {
        this.defaultState = state;
    }

    public StateContainer<Block, BlockState> func_176194_O() {
        return stateContainer;
    }

    /** getStateForPlacement */
    @Nullable
    public BlockState func_196258_a(BlockItemUseContext context) {
        return func_176223_P();
    }

    /** onBlockPlacedBy */
    public void func_180633_a(World world, net.minecraft.util.math.BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
    }

    public void func_190948_a(ItemStack stack, @Nullable IBlockReader world, List<ITextComponent> tooltip,
            ITooltipFlag flag) {
    }

    public boolean isAir(BlockState state) {
        return false;
    }

    /**
     * Always false here, unlike Forge, whose default is true for ITileEntityProvider blocks;
     * createTileEntity below likewise always gives null.
     */
    public boolean hasTileEntity(BlockState state) {
        return false;
    }

    @Nullable
    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return null;
    }

    @Override
    public Item func_199767_j() {
        return Item.func_150898_a(this);
    }

    @Override
    public String toString() {
        return "Block{" + getRegistryName() + "}";
    }
}
