// Stand-in for the base mod's PanelBlock: a portalable wall/floor panel that remembers the axis of the
// surface it was placed on.
package net.bridazo.common.sorted.panel;

import net.bridazo.common.blocks.PortalableBlock;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.EnumProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;

public class PanelBlock extends Block implements PortalableBlock {
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.func_177709_a("axis", Direction.Axis.class);

    public PanelBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176223_P().func_206870_a(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(AXIS);
    }

    @Override
    public BlockState func_196258_a(BlockItemUseContext context) {
        return func_176223_P().func_206870_a(AXIS, context.func_196000_l().func_176740_k());
    }

    @Override
    public boolean isPortalableOnFace(BlockState state, Direction face) {
        return true;
    }
}
