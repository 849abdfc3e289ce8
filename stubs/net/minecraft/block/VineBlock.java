// Stand-in for Minecraft 1.16.5's VineBlock: a replaceable, walk-through block with one flag per side.
package net.minecraft.block;

import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;

/**
 * Block's constructor registers the five flags through func_206840_a; this constructor then sets
 * the all-false state as the default.
 */
public class VineBlock extends Block {
    public static final BooleanProperty field_176277_a = BooleanProperty.func_177716_a("up");
    public static final BooleanProperty field_176273_b = BooleanProperty.func_177716_a("north");
    public static final BooleanProperty field_176278_M = BooleanProperty.func_177716_a("east");
    public static final BooleanProperty field_176279_N = BooleanProperty.func_177716_a("south");
    public static final BooleanProperty field_176280_O = BooleanProperty.func_177716_a("west");

    public VineBlock(AbstractBlock.Properties properties) {
        super(properties);
        func_180632_j(func_176194_O().func_177621_b().func_206870_a(field_176277_a, false)
                .func_206870_a(field_176273_b, false).func_206870_a(field_176278_M, false)
                .func_206870_a(field_176279_N, false).func_206870_a(field_176280_O, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(field_176277_a, field_176273_b, field_176278_M, field_176279_N, field_176280_O);
    }
}
