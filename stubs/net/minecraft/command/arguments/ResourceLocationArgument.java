// Stand-in for Minecraft 1.16.5's ResourceLocationArgument: reads an id such as mod:item (a block id
// may carry [property=value,...]).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.util.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<String> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return new ResourceLocation(getText(context, name));
    }

    /** The mod's names of id() and getId(). */
    public static ResourceLocationArgument func_197197_a() {
        return id();
    }

    public static ResourceLocation func_197195_e(CommandContext<?> context, String name) {
        return getId(context, name);
    }

    public static String getText(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readWord();
    }
}
