/*
 * Registers /lock <player> <time> <allowHeadMovement> for sources with permission level 2. Each
 * selected player is sent a PlayerLockPacket carrying the duration, converted from seconds to
 * ticks, and the head-movement flag. The lock is therefore applied on each client, and the sender
 * then gets one summary line.
 */
package net.bridazo.reloaded.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.network.PacketDistributor;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.network.PlayerLockPacket;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class LockCommand {
    private LockCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSource> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.func_197057_a("lock")
                        .requires(source -> source.func_197034_c(2))
                        .then(Commands.func_197056_a("player", EntityArgument.func_197094_d())
                                .then(Commands.func_197056_a("time", IntegerArgumentType.integer(1))
                                        .then(Commands.func_197056_a("allowHeadMovement", BoolArgumentType.bool())
                                                .executes(LockCommand::lock)))));
    }

    private static int lock(CommandContext<CommandSource> context) throws CommandSyntaxException {
        Collection<ServerPlayerEntity> targets = EntityArgument.func_197090_e(context, "player");
        int seconds = IntegerArgumentType.getInteger(context, "time");
        boolean allowHeadMovement = BoolArgumentType.getBool(context, "allowHeadMovement");
        // Multiplying as long avoids int overflow before clamping. For example, 5 seconds gives
        // 100 ticks, while 200,000,000 seconds would be 4,000,000,000 and is clamped to
        // Integer.MAX_VALUE.
        int ticks = (int) Math.min(Integer.MAX_VALUE, seconds * 20L);

        for (ServerPlayerEntity player : targets) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new PlayerLockPacket(ticks, allowHeadMovement));
        }

        // The true flag also shares the message with other operators and the server log.
        context.getSource().func_197030_a(
                new StringTextComponent("Locked " + targets.size()
                        + " player" + (targets.size() == 1 ? "" : "s")
                        + " for " + seconds + " second" + (seconds == 1 ? "" : "s")
                        + (allowHeadMovement ? ". Head movement allowed." : ". Head movement locked.")),
                true);

        // Returning the player count lets command blocks and /execute read how many players were
        // locked.
        return targets.size();
    }
}
