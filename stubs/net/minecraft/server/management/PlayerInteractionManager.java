// Stand-in for Minecraft 1.16.5's PlayerInteractionManager: what the server does when its player
// clicks, with Forge's interaction and break events in the game's order.
package net.minecraft.server.management;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemUseContext;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;

public class PlayerInteractionManager {
    public final ServerPlayerEntity field_73090_b;

    public PlayerInteractionManager(ServerPlayerEntity player) {
        this.field_73090_b = player;
    }

    /** processRightClickBlock: Forge's RightClickBlock, the block's use unless sneaking, then the item's use. */
    public ActionResultType func_219441_a(ServerPlayerEntity player, World world, ItemStack stack, Hand hand,
            BlockRayTraceResult hit) {
        BlockPos pos = hit.func_216350_a();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos,
                hit.func_216354_b());
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Forge's stack check: an empty hand always lets the sneak reach the block.
        boolean bypass = (player.func_184614_ca().func_190926_b() || player.func_184614_ca().func_77973_b().doesSneakBypassUse(player.func_184614_ca(), world, pos, player))
                && (player.func_184592_cb().func_190926_b() || player.func_184592_cb().func_77973_b().doesSneakBypassUse(player.func_184592_cb(), world, pos, player));
        if (!player.func_225608_bj_() || bypass) {
            BlockState state = world.func_180495_p(pos);
            ActionResultType result = state.func_177230_c().func_225533_a_(state, world, pos, player, hand, hit);
            if (result.func_226246_a_()) return result;
        }
        if (stack.func_190926_b()) return ActionResultType.PASS;
        return stack.func_77973_b().func_195939_a(new ItemUseContext(player, hand, hit));
    }

    /** processRightClick: a use into the air; Forge's RightClickItem. */
    public ActionResultType func_187250_a(ServerPlayerEntity player, World world, ItemStack stack, Hand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return ActionResultType.PASS;
    }

    /** A left click on a block: Forge's LeftClickBlock, then the block breaks at once (as in creative). */
    public void leftClickBlock(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(field_73090_b, pos, face))) return;
        func_180237_b(pos);
    }

    /** tryHarvestBlock: Forge's BreakEvent may stop it. */
    public boolean func_180237_b(BlockPos pos) {
        World world = field_73090_b.field_70170_p;
        BlockState state = world.func_180495_p(pos);
        if (state.func_196958_f()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, pos, state, field_73090_b))) return false;
        return world.func_217377_a(pos, false);
    }
}
