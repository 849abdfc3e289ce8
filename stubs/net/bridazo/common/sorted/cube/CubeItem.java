// Stand-in for the base mod's cube items: used on a block face, spawns the cube in the block next to it.
package net.bridazo.common.sorted.cube;

import java.util.function.Supplier;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemUseContext;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class CubeItem extends Item {
    private final Supplier<? extends EntityType<?>> type;

    public CubeItem(Supplier<? extends EntityType<?>> type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public ActionResultType func_195939_a(ItemUseContext context) {
        World world = context.func_195991_k();
        if (world.field_72995_K) return ActionResultType.SUCCESS;
        BlockPos at = context.func_195995_a().func_177972_a(context.func_196000_l());
        Entity cube = type.get().func_200721_a(world);
        if (cube == null) return ActionResultType.FAIL;
        cube.func_70107_b(at.func_177958_n() + 0.5D, at.func_177956_o(), at.func_177952_p() + 0.5D);
        if (!world.func_226669_j_(cube) || !world.func_217376_c(cube)) return ActionResultType.FAIL;
        PlayerEntity player = context.func_195999_j();
        if (player == null || !player.field_71075_bZ.field_75098_d) {
            context.func_195996_i().func_190918_g(1);
        }
        return ActionResultType.SUCCESS;
    }
}
