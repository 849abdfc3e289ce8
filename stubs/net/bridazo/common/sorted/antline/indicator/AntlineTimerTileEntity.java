// Stand-in for the base mod's antline timer tile entity: drives AntlineTimerBlock.count every tick
// while the timer is counting down.
package net.bridazo.common.sorted.antline.indicator;

import net.bridazo.common.init.CommonInit;
import net.minecraft.block.BlockState;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;

public class AntlineTimerTileEntity extends TileEntity implements ITickableTileEntity {
    /** Ticks left before the timer deactivates; 0 when it is not counting. */
    public int remaining;
    /** The last redstone signal seen, to find rising edges. */
    boolean powered;

    public AntlineTimerTileEntity() {
        super(CommonInit.ANTLINE_TIMER_TILE.get());
    }

    @Override
    public void func_73660_a() {
        if (field_145850_b == null || field_145850_b.field_72995_K || remaining <= 0) return;
        BlockState state = func_195044_w();
        if (state.func_177230_c() instanceof AntlineTimerBlock) {
            ((AntlineTimerBlock) state.func_177230_c()).count(field_145850_b, field_174879_c, state);
        }
    }
}
