// Stand-in for Minecraft 1.16.5's EntityArgument (players): a player name or @s, @p, @a.
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public static EntityArgument func_197094_d() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayerEntity> func_197090_e(CommandContext<CommandSource> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSource source = context.getSource();
        List<ServerPlayerEntity> online = source.func_197028_i().func_184103_al().func_181057_v();
        List<ServerPlayerEntity> found = new ArrayList<>();
        if ("@s".equals(selector)) {
            if (source.func_197022_f() instanceof ServerPlayerEntity) found.add((ServerPlayerEntity) source.func_197022_f());
        } else if ("@a".equals(selector)) {
            found.addAll(online);
        } else if ("@p".equals(selector)) {
            online.stream().min(Comparator.comparingDouble(player ->
                    player.func_213303_ch().func_72436_e(source.func_197036_d()))).ifPresent(found::add);
        } else {
            ServerPlayerEntity player = source.func_197028_i().func_184103_al().func_152612_a(selector);
            if (player != null) found.add(player);
        }
        if (found.isEmpty()) throw NO_PLAYER.create();
        return found;
    }

    @Override
    public String parse(StringReader reader) {
        // Only one word is read, so selector arguments such as [distance=..5] are not parsed as in
        // Minecraft, and @r or @e fall through to a name lookup here.
        return reader.readWord();
    }
}
