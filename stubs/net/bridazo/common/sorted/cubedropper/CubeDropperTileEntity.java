// Stand-in for the base mod's CubeDropperTileEntity: when opened, it keeps its hatch open for
// OPEN_TIME ticks, then closes and drops a new cube of its entity type below itself.
package net.bridazo.common.sorted.cubedropper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.bridazo.common.init.CommonInit;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;

public class CubeDropperTileEntity extends TileEntity implements ITickableTileEntity {
    /** Ticks the hatch stays open before the dropper closes and drops its cube. */
    public static final int OPEN_TIME = 20;
    /** The cubes this dropper has dropped, oldest first. */
    public final List<UUID> entityUUIDs = new ArrayList<>();
    /** Ticks since the dropper opened; 0 while it is closed. */
    public int openTicks;
    @Nullable
    private EntityType<?> entityType = CommonInit.STORAGE_CUBE.get();
    /** The last redstone signal seen, to find rising edges. */
    boolean powered;

    public CubeDropperTileEntity() {
        super(CommonInit.CUBE_DROPPER_TILE.get());
    }

    public void openDropper(CubeDropperBlock block) {
        if (openTicks != 0) return;
        openTicks = 1;
        block.setOpen(field_145850_b, field_174879_c, true);
        func_70296_d();
    }

    public void closeDropper(CubeDropperBlock block) {
        openTicks = 0;
        block.setOpen(field_145850_b, field_174879_c, false);
        addEntity();
        func_70296_d();
    }

    /** Spawns one cube of the dropper's type in the block below it and records its UUID. */
    public void addEntity() {
        Entity cube = entityType == null || field_145850_b == null ? null : entityType.func_200721_a(field_145850_b);
        if (cube == null) return;
        cube.func_70107_b(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() - 1.0D,
                field_174879_c.func_177952_p() + 0.5D);
        if (field_145850_b.func_217376_c(cube)) {
            entityUUIDs.add(cube.func_110124_au());
            func_70296_d();
        }
    }

    /** Which entity type the dropper drops. */
    public void setEntityNBT(EntityType<?> type) {
        entityType = type;
        func_70296_d();
    }

    public Optional<EntityType<?>> getEntityType() {
        return Optional.ofNullable(entityType);
    }

    @Override
    public void func_73660_a() {
        if (field_145850_b == null || field_145850_b.field_72995_K || openTicks == 0 || ++openTicks <= OPEN_TIME) return;
        BlockState state = func_195044_w();
        if (state.func_177230_c() instanceof CubeDropperBlock) {
            closeDropper((CubeDropperBlock) state.func_177230_c());
        } else {
            openTicks = 0;
        }
    }
}
