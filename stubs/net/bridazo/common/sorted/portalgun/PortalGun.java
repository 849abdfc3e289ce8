// Stand-in for the base mod's PortalGun: the gun item. Its stack tag holds the pair's "gunUUID", the
// end colours "LeftColor"/"RightColor" (dye names, or "Locked") and "LastPortal" (-1 primary, 1
// secondary). Left click fires the primary end, right click the secondary (see ClientEvents).
package net.bridazo.common.sorted.portalgun;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.bridazo.common.sorted.portal.PortalColors;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPlacer;
import net.bridazo.core.init.PacketInit;
import net.bridazo.core.init.SoundInit;
import net.bridazo.core.math.Vec3;
import net.bridazo.core.util.ModUtil;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.DyeColor;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Direction;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.PacketDistributor;

public class PortalGun extends Item {
    private static final double RANGE = 64.0D;

    public PortalGun(Item.Properties properties) {
        super(properties);
    }

    public static Optional<UUID> getUUID(ItemStack stack) {
        CompoundNBT tag = stack.func_77978_p();
        return tag != null && tag.func_186855_b("gunUUID") ? Optional.of(tag.func_186857_a("gunUUID")) : Optional.empty();
    }

    public static DyeColor getLeftDyeColour(CompoundNBT tag) {
        return DyeColor.func_204271_a(tag.func_74779_i("LeftColor"), DyeColor.BLUE);
    }

    public static DyeColor getRightDyeColour(CompoundNBT tag) {
        return DyeColor.func_204271_a(tag.func_74779_i("RightColor"), DyeColor.ORANGE);
    }

    public static PortalColors getLeftColour(CompoundNBT tag) {
        return PortalColors.valueOf(getLeftDyeColour(tag).name());
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        CompoundNBT tag = stack.func_77978_p() == null ? new CompoundNBT() : stack.func_77978_p();
        tooltip.add(new StringTextComponent("Portal colors:"));
        tooltip.add(new StringTextComponent(colourName(tag, "LeftColor", getLeftDyeColour(tag)) + " & "
                + colourName(tag, "RightColor", getRightDyeColour(tag))).func_240699_a_(TextFormatting.GRAY));
        if (Screen.func_231172_r_()) {
            tooltip.add(new StringTextComponent("  - Dye above the Portal Gun to change its accent color")
                    .func_240699_a_(TextFormatting.GRAY));
        } else {
            tooltip.add(new TranslationTextComponent("tooltip.bridazo.hold_control", "Ctrl").func_240699_a_(TextFormatting.GRAY));
        }
    }

    private static String colourName(CompoundNBT tag, String key, DyeColor dye) {
        if ("Locked".equals(tag.func_74779_i(key))) return "<Locked>";
        String name = dye.func_176762_d().replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Server side of a shot: the fire sound and animation, a 64-block ray, then placePortal on the block
     * hit. A shot that leaves the end unchanged plays the miss sound and shows a failed shot where it hit.
     */
    public static void fire(ServerPlayerEntity player, PortalEnd end) {
        ItemStack stack = player.func_184614_ca();
        if (!(stack.func_77973_b() instanceof PortalGun)) return;
        World world = player.func_71121_q();
        world.func_184148_a(null, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(),
                (end == PortalEnd.PRIMARY ? SoundInit.PORTALGUN_FIRE_PRIMARY : SoundInit.PORTALGUN_FIRE_SECONDARY).get(),
                SoundCategory.PLAYERS, 1.0F, ModUtil.randomSoundPitch());
        PortalEntity before = getUUID(stack).map(gun -> PortalManager.getInstance().get(gun, end)).orElse(null);
        RayTraceResult result = player.func_213324_a(RANGE, 1.0F, false);
        if (result.func_216346_c() == RayTraceResult.Type.BLOCK) {
            placePortal(player, world, end, stack, (BlockRayTraceResult) result);
        }
        getUUID(stack).ifPresent(gun -> PacketInit.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                new SPortalGunAnimationPacket(gun, PortalGunAnimation.SHOOT)));
        PortalEntity after = getUUID(stack).map(gun -> PortalManager.getInstance().get(gun, end)).orElse(null);
        if (after != null && after != before) return;
        world.func_184148_a(null, player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(),
                SoundInit.PORTALGUN_MISS.get(), SoundCategory.PLAYERS, 1.0F, ModUtil.randomSlightSoundPitch());
        if (result.func_216346_c() == RayTraceResult.Type.BLOCK) {
            Direction face = ((BlockRayTraceResult) result).func_216354_b();
            CompoundNBT tag = stack.func_196082_o();
            DyeColor dye = end == PortalEnd.PRIMARY ? getLeftDyeColour(tag) : getRightDyeColour(tag);
            PacketInit.INSTANCE.send(PacketDistributor.DIMENSION.with(world::func_234923_W_),
                    new SPortalGunFailShotPacket(new Vec3(result.func_216347_e()), new Vec3(face),
                            new Vec3(upFor(face, player)), dye.func_176762_d()));
        }
    }

    /**
     * Places the gun's `end` portal where the ray hit, in the gun's colour for that end ("LOCKED" for a
     * locked end); gives the gun its "gunUUID" first and records a placed end in "LastPortal".
     */
    public static void placePortal(PlayerEntity player, World world, PortalEnd end, ItemStack stack, BlockRayTraceResult ray) {
        CompoundNBT tag = stack.func_196082_o();
        if (!tag.func_186855_b("gunUUID")) tag.func_186854_a("gunUUID", UUID.randomUUID());
        String key = end == PortalEnd.PRIMARY ? "LeftColor" : "RightColor";
        String colour = "Locked".equals(tag.func_74779_i(key)) ? "LOCKED"
                : (end == PortalEnd.PRIMARY ? getLeftDyeColour(tag) : getRightDyeColour(tag)).name();
        PortalEntity portal = PortalPlacer.placePortal(world, end, colour, tag.func_186857_a("gunUUID"),
                new Vec3(ray.func_216347_e()), ray.func_216354_b(), upFor(ray.func_216354_b(), player), false, true, null,
                player instanceof ServerPlayerEntity ? (ServerPlayerEntity) player : null);
        if (portal != null) tag.func_74768_a("LastPortal", end == PortalEnd.PRIMARY ? -1 : 1);
    }

    /** Long side of a portal on that face: up on walls, the player's facing on floors and ceilings. */
    private static Direction upFor(Direction face, PlayerEntity player) {
        return face.func_176740_k().func_176722_c() ? Direction.UP : player.func_174811_aO();
    }
}
