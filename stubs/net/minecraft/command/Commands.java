// Stand-in for Minecraft 1.16.5's Commands: builders typed to CommandSource, the server's dispatcher
// with the few vanilla commands the console needs (give, setblock, tp, effect clear, kill,
// gamemode), and running a typed command with the game's error reporting.
package net.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.command.arguments.BlockPosArgument;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.command.arguments.ResourceLocationArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(func_197057_a("give").requires(source -> source.func_197034_c(2))
                .then(func_197056_a("targets", EntityArgument.func_197094_d())
                        .then(func_197056_a("item", ResourceLocationArgument.id()).executes(context -> {
                            ResourceLocation id = ResourceLocationArgument.getId(context, "item");
                            if (!ForgeRegistries.ITEMS.containsKey(id)) throw UNKNOWN_ITEM.create(id);
                            Item item = ForgeRegistries.ITEMS.getValue(id);
                            Collection<ServerPlayerEntity> targets = EntityArgument.func_197090_e(context, "targets");
                            for (ServerPlayerEntity player : targets) {
                                // This stub gives one item per target and drops nothing when the
                                // inventory is full; vanilla give takes a count and drops what
                                // does not fit.
                                player.field_71071_by.func_70441_a(new ItemStack(item));
                            }
                            context.getSource().func_197030_a(new StringTextComponent("Gave 1 [" + id + "] to "
                                    + targets.size() + " player(s)"), true);
                            return targets.size();
                        }))));
        dispatcher.register(func_197057_a("setblock").requires(source -> source.func_197034_c(2))
                .then(func_197056_a("pos", BlockPosArgument.func_197276_a())
                        .then(func_197056_a("block", ResourceLocationArgument.id()).executes(context -> {
                            BlockPos pos = BlockPosArgument.func_197274_b(context, "pos");
                            String text = ResourceLocationArgument.getText(context, "block");
                            int open = text.indexOf('[');
                            ResourceLocation id = new ResourceLocation(open < 0 ? text : text.substring(0, open));
                            if (!ForgeRegistries.BLOCKS.containsKey(id)) throw UNKNOWN_BLOCK.create(id);
                            Block block = ForgeRegistries.BLOCKS.getValue(id);
                            BlockState state = withProperties(block.func_176223_P(), open < 0 ? "" : text.substring(open + 1));
                            context.getSource().func_197023_e().func_180501_a(pos, state, 3);
                            context.getSource().func_197030_a(new StringTextComponent("Changed the block at "
                                    + pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p()), true);
                            return 1;
                        }))));
        dispatcher.register(func_197057_a("tp").requires(source -> source.func_197034_c(2))
                .then(func_197056_a("pos", BlockPosArgument.func_197276_a()).executes(context -> {
                    // Vanilla tp takes exact coordinates and entity targets; here only the running
                    // player moves, to the block's centre.
                    ServerPlayerEntity player = context.getSource().func_197035_h();
                    BlockPos pos = BlockPosArgument.func_197274_b(context, "pos");
                    player.func_70107_b(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D);
                    context.getSource().func_197030_a(new StringTextComponent("Teleported "
                            + player.func_200200_C_().getString() + " to " + (pos.func_177958_n() + 0.5D) + ", "
                            + pos.func_177956_o() + ", " + (pos.func_177952_p() + 0.5D)), true);
                    return 1;
                })));
        dispatcher.register(func_197057_a("effect").requires(source -> source.func_197034_c(2))
                .then(func_197057_a("clear").then(func_197056_a("targets", EntityArgument.func_197094_d()).executes(context -> {
                    int cleared = 0;
                    for (ServerPlayerEntity player : EntityArgument.func_197090_e(context, "targets")) {
                        for (EffectInstance effect : new java.util.ArrayList<>(player.func_70651_bq())) {
                            player.func_184596_c(effect.func_188419_a());
                            cleared++;
                        }
                    }
                    context.getSource().func_197030_a(new StringTextComponent("Removed " + cleared + " effect(s)"), true);
                    return cleared;
                }))));
        dispatcher.register(func_197057_a("kill").requires(source -> source.func_197034_c(2))
                .then(func_197056_a("targets", EntityArgument.func_197094_d()).executes(context -> {
                    Collection<ServerPlayerEntity> targets = EntityArgument.func_197090_e(context, "targets");
                    for (ServerPlayerEntity player : targets) {
                        player.func_70097_a(DamageSource.field_76380_i, Float.MAX_VALUE);
                    }
                    // No feedback is sent here, unlike vanilla kill, which reports what it killed.
                    return targets.size();
                })));
        LiteralArgumentBuilder<CommandSource> gamemode = func_197057_a("gamemode").requires(source -> source.func_197034_c(2));
        for (String mode : new String[] {"survival", "creative"}) {
            gamemode.then(func_197057_a(mode).executes(context -> {
                // Only the creative flag of the abilities is set here; vanilla gamemode calls
                // setGameType, which also updates flying and invulnerability and tells the client.
                context.getSource().func_197035_h().field_71075_bZ.field_75098_d = "creative".equals(mode);
                context.getSource().func_197030_a(new StringTextComponent("Set own game mode to "
                        + Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + " Mode"), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withProperties(BlockState state, String properties) throws CommandSyntaxException {
        for (String pair : properties.replace("]", "").split(",")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=");
            net.minecraft.state.Property property = null;
            for (net.minecraft.state.Property<?> candidate : state.func_235904_r_()) {
                if (candidate.func_177701_a().equals(parts[0])) property = candidate;
            }
            if (property == null || parts.length != 2 || !property.func_185929_b(parts[1]).isPresent()) {
                // A bad property reuses the unknown block message here; vanilla names the unknown
                // property or value instead.
                throw UNKNOWN_BLOCK.create(pair);
            }
            state = state.func_206870_a(property, (Comparable) property.func_185929_b(parts[1]).get());
        }
        return state;
    }

    public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSource, T> func_197056_a(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSource> func_197054_a() {
        return dispatcher;
    }

    /** handleCommand: runs a typed command (a leading slash is skipped) and reports errors to the source. */
    public int func_197059_a(CommandSource source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.func_197021_a(new StringTextComponent(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
            return 0;
        }
    }
}
