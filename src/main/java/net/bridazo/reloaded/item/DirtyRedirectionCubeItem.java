/*
 * Spawns a DirtyRedirectionCube entity from an item use, on the server only, consuming one item
 * unless the player's field_75098_d ability is set.
 */
package net.bridazo.reloaded.item;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemUseContext;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.bridazo.reloaded.entity.DirtyRedirectionCube;
import net.bridazo.reloaded.registry.ModEntities;

public final class DirtyRedirectionCubeItem extends Item {

    public DirtyRedirectionCubeItem(Properties properties) {
        super(properties);
    }

    @Override
    public ActionResultType func_195939_a(ItemUseContext context) {
        World world = context.func_195991_k();
        // The client reports success without spawning anything; only the server creates the
        // entity.
        if (world.field_72995_K) return ActionResultType.SUCCESS;

        BlockPos placeAt = context.func_195995_a().func_177972_a(context.func_196000_l());
        DirtyRedirectionCube cube = ModEntities.DIRTY_REDIRECTION_CUBE.get().func_200721_a(world);
        if (cube == null) return ActionResultType.FAIL;

        // Centres the cube on the block horizontally: placeAt (10, 64, -3) gives (10.5, 64.0,
        // -2.5).
        cube.func_70107_b(
                placeAt.func_177958_n() + 0.5,
                placeAt.func_177956_o(),
                placeAt.func_177952_p() + 0.5
        );

        // A failed func_226669_j_ check returns FAIL before the entity is added, so nothing spawns
        // and the stack is untouched.
        if (!world.func_226669_j_(cube)) return ActionResultType.FAIL;

        world.func_217376_c(cube);

        PlayerEntity player = context.func_195999_j();
        // A null player also consumes an item.
        if (player == null || !player.field_71075_bZ.field_75098_d) {
            context.func_195996_i().func_190918_g(1);
        }

        return ActionResultType.SUCCESS;
    }

}
