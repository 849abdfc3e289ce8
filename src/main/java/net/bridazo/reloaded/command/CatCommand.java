/*
 * Registers /cat, which opens the cat album for the player who ran it by handing off to the
 * network layer; it takes no arguments and sets no permission requirement.
 */
package net.bridazo.reloaded.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.reloaded.network.ModNetwork;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class CatCommand {
    private CatCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSource> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.func_197057_a("cat").executes(CatCommand::openAlbum));
    }

    private static int openAlbum(CommandContext<CommandSource> context) throws CommandSyntaxException {
        // A source that is not a player makes this throw the declared CommandSyntaxException,
        // which is reported to the sender instead of opening anything.
        ServerPlayerEntity player = context.getSource().func_197035_h();
        ModNetwork.openCatAlbum(player);
        return 1;
    }
}
