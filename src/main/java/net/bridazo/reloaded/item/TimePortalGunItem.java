/*
 * Extends the portal gun with a time portal. Its colour, the time-only and disabled flags and the
 * lock for each side live in the stack's tag under the string constants here. applyPortalLocks
 * writes the locks, and the is* readers report them back, also treating a side colour string of
 * Locked as locked. The tooltip starts from the parent's lines, rewrites the colour line to list
 * the left, right and time colours, and adds a time-dye hint and a credit line when func_231172_r_
 * is true.
 */
package net.bridazo.reloaded.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.DyeColor;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.text.Color;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.reloaded.timeline.TimePortalService;

public final class TimePortalGunItem extends PortalGun {

    public static final String TIME_COLOR = "TimeColor";
    public static final String TIME_ONLY = "TimeOnly";
    public static final String TIME_DISABLED = "TimeDisabled";
    private static final String PRIMARY_LOCKED = "PrimaryPortalLocked";
    private static final String SECONDARY_LOCKED = "SecondaryPortalLocked";

    public TimePortalGunItem(Properties properties) {
        super(properties);
    }

    /**
     * Delegates to TimePortalService.fire; because it is static, callers need no item instance.
     */
    public static void fireTimePortal(ServerPlayerEntity player) {
        TimePortalService.fire(player);
    }

    public static DyeColor getTimeDyeColour(ItemStack stack) {
        // A stack without a tag, or one whose TimeColor string matches no DyeColor's func_176762_d
        // name, falls back to LIME.
        if (!stack.func_77942_o()) return DyeColor.LIME;

        String stored = stack.func_77978_p().func_74779_i(TIME_COLOR);
        for (DyeColor dyeColor : DyeColor.values()) {
            if (dyeColor.func_176762_d().equals(stored)) {
                return dyeColor;
            }
        }
        return DyeColor.LIME;
    }

    public static void setTimeDyeColour(ItemStack stack, DyeColor colour) {
        // Stores the dye's func_176762_d string, the same form that getTimeDyeColour compares
        // against.
        stack.func_196082_o().func_74778_a(TIME_COLOR, colour.func_176762_d());
    }

    public static boolean isTimeOnly(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(TIME_ONLY);
    }

    public static boolean isTimePortalDisabled(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(TIME_DISABLED);
    }

    /**
     * A side is locked if the PrimaryPortalLocked boolean is set or the LeftColor string is
     * exactly Locked. The secondary check mirrors this with RightColor.
     */
    public static boolean isPrimaryPortalLocked(ItemStack stack) {
        return stack.func_77942_o()
                && (stack.func_77978_p().func_74767_n(PRIMARY_LOCKED)
                || "Locked".equals(stack.func_77978_p().func_74779_i("LeftColor")));
    }

    public static boolean isSecondaryPortalLocked(ItemStack stack) {
        return stack.func_77942_o()
                && (stack.func_77978_p().func_74767_n(SECONDARY_LOCKED)
                || "Locked".equals(stack.func_77978_p().func_74779_i("RightColor")));
    }

    public static void applyPortalLocks(
            ItemStack stack,
            boolean primaryLocked,
            boolean secondaryLocked,
            boolean timeOnly,
            boolean timeDisabled
    ) {
        CompoundNBT tag = stack.func_196082_o();
        // Any Locked colour string is first replaced with the BLUE or ORANGE name, so after this
        // call the lock state comes only from the booleans below. For example, LeftColor Locked
        // with primaryLocked false leaves the left side unlocked.
        if ("Locked".equals(tag.func_74779_i("LeftColor"))) {
            tag.func_74778_a("LeftColor", DyeColor.BLUE.func_176762_d());
        }
        if ("Locked".equals(tag.func_74779_i("RightColor"))) {
            tag.func_74778_a("RightColor", DyeColor.ORANGE.func_176762_d());
        }
        tag.func_74757_a(PRIMARY_LOCKED, primaryLocked);
        tag.func_74757_a(SECONDARY_LOCKED, secondaryLocked);
        tag.func_74757_a(TIME_ONLY, timeOnly);
        tag.func_74757_a(TIME_DISABLED, timeDisabled);

        // The Locked key names a side only when exactly one side is locked: true/false writes
        // Left, false/true writes Right, and both or neither removes the key.
        if (primaryLocked && !secondaryLocked) {
            tag.func_74778_a("Locked", "Left");
        } else if (secondaryLocked && !primaryLocked) {
            tag.func_74778_a("Locked", "Right");
        } else {
            tag.func_82580_o("Locked");
        }
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World world, List<ITextComponent> tooltip, ITooltipFlag flag) {
        // The parent lines must be present first, because the colour line and the time-dye hint
        // are placed by searching them.
        super.func_77624_a(stack, world, tooltip, flag);
        replacePortalColourLore(stack, tooltip);

        // The colour list is rewritten in every case; only the dye hint and the credit line wait
        // for this condition.
        if (!Screen.func_231172_r_()) return;

        insertTimeDyeLore(tooltip);
        tooltip.add(new StringTextComponent("Rectangle Portal Textures Made By: Sam Example")
                .func_240699_a_(TextFormatting.GRAY));
    }

    private static void insertTimeDyeLore(List<ITextComponent> tooltip) {
        IFormattableTextComponent line = new StringTextComponent("  - ").func_240699_a_(TextFormatting.GRAY);
        line.func_230529_a_(new StringTextComponent("Dye").func_240699_a_(TextFormatting.WHITE));
        line.func_230529_a_(new StringTextComponent(" below the ").func_240699_a_(TextFormatting.GRAY));
        line.func_230529_a_(new StringTextComponent("Portal Gun").func_240699_a_(TextFormatting.BLUE));
        line.func_230529_a_(new StringTextComponent(" to change Time Portal Color").func_240699_a_(TextFormatting.GRAY));

        // Inserts the hint right after the first line that contains both Dye above and accent
        // color. If there is no such line, the hint goes at the end.
        for (int index = 0; index < tooltip.size(); ++index) {
            String existing = tooltip.get(index).getString();
            if (existing.contains("Dye above") && existing.contains("accent color")) {
                tooltip.add(index + 1, line);
                return;
            }
        }

        tooltip.add(line);
    }

    private static void replacePortalColourLore(ItemStack stack, List<ITextComponent> tooltip) {
        // Tagless stacks show the defaults BLUE and ORANGE, while tagged stacks read their colours
        // through PortalGun.
        DyeColor left = stack.func_77942_o()
                ? PortalGun.getLeftDyeColour(stack.func_77978_p())
                : DyeColor.BLUE;
        DyeColor right = stack.func_77942_o()
                ? PortalGun.getRightDyeColour(stack.func_77978_p())
                : DyeColor.ORANGE;

        ITextComponent colours = colourList(
                left,
                isPrimaryPortalLocked(stack),
                right,
                isSecondaryPortalLocked(stack),
                getTimeDyeColour(stack),
                isTimePortalDisabled(stack)
        );

        // The loop stops one short of the end so that index + 1 stays valid. A Portal colors:
        // header on the last line is therefore not matched, and a new header plus list are
        // appended.
        for (int index = 0; index + 1 < tooltip.size(); ++index) {
            if ("Portal colors:".equals(tooltip.get(index).getString())) {
                tooltip.set(index + 1, colours);
                return;
            }
        }

        tooltip.add(new StringTextComponent("Portal colors:"));
        tooltip.add(colours);
    }

    private static ITextComponent colourList(
            DyeColor left,
            boolean leftLocked,
            DyeColor right,
            boolean rightLocked,
            DyeColor time,
            boolean timeLocked
    ) {
        // Builds one component. With no tag and no locks it reads Blue, Orange, & Lime, and any
        // locked side, or a disabled time portal, shows a gray <Locked> in its place.
        IFormattableTextComponent line = leftLocked ? lockedName() : colouredName(left);
        line.func_230529_a_(new StringTextComponent(", "));
        line.func_230529_a_(rightLocked ? lockedName() : colouredName(right));
        line.func_230529_a_(new StringTextComponent(", & "));
        line.func_230529_a_(timeLocked ? lockedName() : colouredName(time));
        return line;
    }

    private static IFormattableTextComponent lockedName() {
        return new StringTextComponent("<Locked>").func_240699_a_(TextFormatting.GRAY);
    }

    private static IFormattableTextComponent colouredName(DyeColor dye) {
        return new StringTextComponent(displayName(dye))
                .func_230530_a_(Style.field_240709_b_.func_240718_a_(Color.func_240743_a_(bridaZoColour(dye))));
    }

    private static int bridaZoColour(DyeColor dye) {
        // A throwaway tag with LeftColor set to this dye lets PortalGun.getLeftColour supply the
        // RGB, so the tooltip uses the gun's own mapping from dye to colour.
        CompoundNBT bridaZoColours = new CompoundNBT();
        bridaZoColours.func_74778_a("LeftColor", dye.func_176762_d());
        return PortalGun.getLeftColour(bridaZoColours).getRGBValue();
    }

    private static String displayName(DyeColor dye) {
        // Splits the dye's name on underscores and capitalises the first letter of each word, so
        // light_blue becomes Light Blue.
        String[] words = dye.func_176762_d().split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

}
