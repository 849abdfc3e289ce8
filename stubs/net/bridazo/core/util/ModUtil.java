// Stand-in for the base mod's ModUtil: sound pitches and the base mod's item tooltips.
package net.bridazo.core.util;

import java.util.List;
import java.util.Random;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.TranslationTextComponent;

public final class ModUtil {
    private static final Random RANDOM = new Random();

    private ModUtil() {
    }

    /** 0.8 to 1.2. */
    public static float randomSoundPitch() {
        return 0.8F + RANDOM.nextFloat() * 0.4F;
    }

    /** 0.95 to 1.05. */
    public static float randomSlightSoundPitch() {
        return 0.95F + RANDOM.nextFloat() * 0.1F;
    }

    /**
     * The hold-Ctrl hint, or with Ctrl held the lines "tooltip.bridazo.<key>.1", ".2", … of the lang
     * files, up to the first missing one.
     */
    public static void addTooltip(String key, List<ITextComponent> tooltip) {
        if (!Screen.func_231172_r_()) {
            tooltip.add(new TranslationTextComponent("tooltip.bridazo.hold_control", "Ctrl").func_240699_a_(TextFormatting.GRAY));
            return;
        }
        for (int line = 1; ; line++) {
            String lineKey = "tooltip.bridazo." + key + "." + line;
            TranslationTextComponent text = new TranslationTextComponent(lineKey);
            if (text.getString().equals(lineKey)) return;
            tooltip.add(text.func_240699_a_(TextFormatting.GRAY));
        }
    }
}
