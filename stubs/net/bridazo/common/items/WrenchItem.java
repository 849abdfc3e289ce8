// Stand-in for the base mod's WrenchItem: the wrench, whose sneak clicks still reach blocks, and its sounds.
package net.bridazo.common.items;

import net.bridazo.core.init.SoundInit;
import net.bridazo.core.util.ModUtil;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class WrenchItem extends Item {
    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean doesSneakBypassUse(ItemStack stack, IBlockReader world, BlockPos pos, PlayerEntity player) {
        return true;
    }

    public static void playUseSound(PlayerEntity player, World world, Vector3d at) {
        play(world, at, SoundInit.WRENCH_USE.get());
    }

    public static void playFailSound(PlayerEntity player, World world, Vector3d at) {
        play(world, at, SoundInit.WRENCH_FAIL.get());
    }

    /** Heard by everyone near, the player included. */
    private static void play(World world, Vector3d at, SoundEvent sound) {
        world.func_184148_a(null, at.field_72450_a, at.field_72448_b, at.field_72449_c, sound, SoundCategory.PLAYERS, 1.0F,
                ModUtil.randomSlightSoundPitch());
    }
}
