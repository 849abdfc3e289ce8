// Stand-in for Minecraft 1.16.5's BlockPosArgument: three coordinates, each absolute or relative (~)
// to the command source's position.
package net.minecraft.command.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.command.CommandSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    public static BlockPosArgument func_197276_a() {
        return new BlockPosArgument();
    }

    public static BlockPos func_197274_b(CommandContext<CommandSource> context, String name) {
        // This stub makes no loaded-chunk or world-height check; Minecraft's getLoadedBlockPos
        // throws for an unloaded or out-of-world position.
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().func_197036_d());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw INCOMPLETE.createWithContext(reader);
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            // Offsets after ~ must be whole numbers here and ^ local coordinates are not read,
            // while Minecraft accepts decimals such as ~0.5 and ^.
            values[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readInt();
        }
        return new Coordinates(values, relative);
    }

    public static final class Coordinates {
        private final double[] values;
        private final boolean[] relative;

        Coordinates(double[] values, boolean[] relative) {
            this.values = values;
            this.relative = relative;
        }

        BlockPos resolve(Vector3d origin) {
            double[] base = {origin.field_72450_a, origin.field_72448_b, origin.field_72449_c};
            return new BlockPos((int) Math.floor((relative[0] ? base[0] : 0) + values[0]),
                    (int) Math.floor((relative[1] ? base[1] : 0) + values[1]),
                    (int) Math.floor((relative[2] ? base[2] : 0) + values[2]));
        }
    }
}
