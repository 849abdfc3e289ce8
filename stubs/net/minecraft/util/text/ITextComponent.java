// Stand-in for Minecraft 1.16.5's ITextComponent: chat text with a style and appended siblings.
package net.minecraft.util.text;

import com.mojang.brigadier.Message;
import java.util.List;

public interface ITextComponent extends Message {
    /** getStyle */
    Style func_150256_b();

    /** getSiblings */
    List<ITextComponent> func_150253_a();

    /** The text of this component alone, without siblings. */
    String func_150261_e();

    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(func_150261_e());
        for (ITextComponent sibling : func_150253_a()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }
}
