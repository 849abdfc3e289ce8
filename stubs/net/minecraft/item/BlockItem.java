// Stand-in for Minecraft 1.16.5's BlockItem: places its block against the clicked face; Forge's
// EntityPlaceEvent is fired afterwards and a cancelled placement is rolled back.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BLOCK_TO_ITEM.put(block, this);
    }

    @Override
    public ActionResultType func_195939_a(ItemUseContext context) {
        BlockItemUseContext placement = new BlockItemUseContext(context);
        World world = placement.func_195991_k();
        BlockPos pos = placement.func_195995_a();
        // Only replaceability is checked; Minecraft also checks that no entity is in the way.
        if (!placement.func_196011_b()) return ActionResultType.FAIL;
        BlockState state = block.func_196258_a(placement);
        if (state == null) return ActionResultType.FAIL;
        BlockState previous = world.func_180495_p(pos);
        ItemStack stack = placement.func_195996_i();
        PlayerEntity player = placement.func_195999_j();
        world.func_180501_a(pos, state, 11);
        block.func_180633_a(world, pos, state, player, stack);
        BlockState against = world.func_180495_p(context.func_195995_a());
        if (!world.field_72995_K
                && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(world, pos, state, against, player))) {
            world.func_180501_a(pos, previous, 11);
            return ActionResultType.FAIL;
        }
        if (player == null || !player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }
        // Always SUCCESS here; Minecraft returns SUCCESS on the client and CONSUME on the server.
        return ActionResultType.SUCCESS;
    }
}
