/*
 * Registers the server-side operator commands for temporal links. /pmodr has link, remove, status
 * and Auto Decay subcommands, /timeline has only remove and status, and /timeportal toggles Time
 * Portal placement for the caller. Each handler checks its source or arguments, hands the real
 * work to TimelineLinkService, TimelineState, TimeGateFieldBlock or the Auto Decay classes, then
 * reports a line back. Auto Decay settings are read from and written to the player's persistent
 * data. Handlers return 1 on success and 0 after an error message, and Brigadier hands that value
 * back to the caller.
 */
package net.bridazo.reloaded.command;

import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.block.BlockState;
import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.BlockPosArgument;
import net.minecraft.command.arguments.ResourceLocationArgument;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.reloaded.autodecay.AutoDecayBlockCatalog;
import net.bridazo.reloaded.autodecay.AutoDecayConfig;
import net.bridazo.reloaded.autodecay.AutoDecayService;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.timeline.TimeGateFieldBlock;
import net.bridazo.reloaded.timeline.TimelineLinkService;
import net.bridazo.reloaded.timeline.TimelineState;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimelineCommands {
    private TimelineCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSource> dispatcher = event.getDispatcher();

        // Only /pmodr has link and decay. Its remove and status branches call the same methods as /timeline.
        dispatcher.register(Commands.func_197057_a("pmodr")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("link")
                        .then(Commands.func_197056_a("past", BlockPosArgument.func_197276_a())
                                .then(Commands.func_197056_a("future", BlockPosArgument.func_197276_a())
                                        .executes(TimelineCommands::link))))
                .then(Commands.func_197057_a("remove")
                        .executes(TimelineCommands::removeCurrent))
                .then(Commands.func_197057_a("status")
                        .executes(TimelineCommands::status))
                // Auto Decay acts on the link last selected with a wrench click on a Future corner
                // anchor; level and block write the player's preferences that apply reads.
                .then(Commands.func_197057_a("decay")
                        .then(Commands.func_197057_a("apply")
                                .executes(context -> decay(context, AutoDecayService::apply)))
                        .then(Commands.func_197057_a("refresh")
                                .executes(context -> decay(context, AutoDecayService::refresh)))
                        .then(Commands.func_197057_a("undo")
                                .executes(context -> decay(context, AutoDecayService::undo)))
                        .then(Commands.func_197057_a("level")
                                .executes(context -> decayLevel(context, null))
                                .then(Commands.func_197057_a("Light").executes(context -> decayLevel(context, "Light")))
                                .then(Commands.func_197057_a("Medium").executes(context -> decayLevel(context, "Medium")))
                                .then(Commands.func_197057_a("Heavy").executes(context -> decayLevel(context, "Heavy"))))
                        .then(Commands.func_197057_a("block")
                                .then(Commands.func_197056_a("id", ResourceLocationArgument.func_197197_a())
                                        .then(Commands.func_197056_a("enabled", BoolArgumentType.bool())
                                                .executes(TimelineCommands::decayBlock))))
                        .then(Commands.func_197057_a("blocks")
                                .executes(TimelineCommands::decayBlocks))));

        // Operator-only like /pmodr, offering just the remove and status branches under a shorter
        // root.
        dispatcher.register(Commands.func_197057_a("timeline")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("remove")
                        .executes(TimelineCommands::removeCurrent))
                .then(Commands.func_197057_a("status")
                        .executes(TimelineCommands::status)));

        // The allow and deny branches share one handler that differs only in the boolean passed,
        // and it changes the setting for the calling player alone.
        dispatcher.register(Commands.func_197057_a("timeportal")
                .requires(source -> source.func_197034_c(2))
                .then(Commands.func_197057_a("allow")
                        .executes(context -> setTimePortalPermission(context, true)))
                .then(Commands.func_197057_a("deny")
                        .executes(context -> setTimePortalPermission(context, false))));
    }

    /**
     * Links two Temporal Anchor positions, the first treated as Present and the second as Future,
     * after checking that both hold anchors and differ.
     */
    private static int link(CommandContext<CommandSource> context) throws CommandSyntaxException {
        // The world is the source's own, so the coordinates resolve in the dimension the command
        // runs in.
        ServerWorld world = context.getSource().func_197023_e();
        BlockPos past = BlockPosArgument.func_197274_b(context, "past");
        BlockPos future = BlockPosArgument.func_197274_b(context, "future");

        // The same position given twice, or a missing anchor at either spot, is rejected with one
        // shared message and returns 0 without touching any link.
        if (past.equals(future)
                || !isAnchor(world.func_180495_p(past))
                || !isAnchor(world.func_180495_p(future))) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "Place two Temporal Anchors first, then provide their two different positions."));
            return 0;
        }

        TimelineLinkService.link(world, past, future);
        // The true flag also broadcasts the confirmation to other operators and the log.
        context.getSource().func_197030_a(new StringTextComponent(
                "Timeline linked: Present " + past.toString()
                        + " -> Future " + future.toString()
                        + ". The 17 x 17 x 17 cube around the Present anchor now mirrors forward."), true);
        return 1;
    }

    /**
     * Needs an entity that is a player; console or command-block sources get a plain message and
     * 0.
     */
    private static int status(CommandContext<CommandSource> context) {
        if (!(context.getSource().func_197022_f() instanceof PlayerEntity)) {
            context.getSource().func_197030_a(new StringTextComponent("Run this command as a player."), false);
            return 0;
        }

        PlayerEntity player = (PlayerEntity) context.getSource().func_197022_f();
        // The reply names the timeline that TimelineState returns for this player.
        context.getSource().func_197030_a(new StringTextComponent(
                "Your active timeline is " + TimelineState.get(player).getDisplayName() + "."), false);
        return 1;
    }

    /**
     * Removes the linked temporal field at the caller's block position, and the reply states that
     * the partner field is left unlinked.
     */
    private static int removeCurrent(CommandContext<CommandSource> context) {
        if (!(context.getSource().func_197022_f() instanceof ServerPlayerEntity)) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "Run this command while inside a temporal field."));
            return 0;
        }

        ServerPlayerEntity player = (ServerPlayerEntity) context.getSource().func_197022_f();
        // A false result from the service is reported as not being inside a linked field and
        // returns 0.
        if (!TimelineLinkService.removeCurrentRegion(player.func_71121_q(), player.func_233580_cy_())) {
            context.getSource().func_197021_a(new StringTextComponent(
                    "You are not inside a linked temporal field."));
            return 0;
        }

        context.getSource().func_197030_a(new StringTextComponent(
                "This temporal field was removed. Its linked field remains unlinked."), true);
        return 1;
    }

    /**
     * Stores the Time Portal placement switch for the calling player through TimeGateFieldBlock,
     * and sources that are not players are refused.
     */
    private static int setTimePortalPermission(CommandContext<CommandSource> context, boolean enabled) {
        if (!(context.getSource().func_197022_f() instanceof ServerPlayerEntity)) {
            context.getSource().func_197021_a(new StringTextComponent("Run this command as a player."));
            return 0;
        }

        ServerPlayerEntity player = (ServerPlayerEntity) context.getSource().func_197022_f();
        TimeGateFieldBlock.setTimePortalsEnabled(player, enabled);
        context.getSource().func_197030_a(new StringTextComponent(enabled
                ? "Time Portal placement enabled."
                : "Time Portal placement disabled."), true);
        return 1;
    }

    /**
     * Shared runner for apply, refresh and undo: it resolves the player, runs the given service
     * method and returns 1 whatever the action did.
     */
    private static int decay(CommandContext<CommandSource> context, Consumer<ServerPlayerEntity> action) {
        ServerPlayerEntity player = decayPlayer(context);
        if (player == null) return 0;
        // The service reports its own result in the action bar.
        action.accept(player);
        return 1;
    }

    /**
     * Without a level the current one is shown.
     */
    private static int decayLevel(CommandContext<CommandSource> context, String level) {
        ServerPlayerEntity player = decayPlayer(context);
        if (player == null) return 0;
        // Light, Medium and Heavy are the only strings the command tree passes here, and the level
        // is read back after writing, so the reply reflects what was stored.
        if (level != null) AutoDecayConfig.setLevel(player.getPersistentData(), level);
        context.getSource().func_197030_a(new StringTextComponent(
                "Auto Decay level: " + AutoDecayConfig.level(player.getPersistentData()) + "."), false);
        return 1;
    }

    /**
     * Turns Auto Decay on or off for one block id in the player's persistent data.
     */
    private static int decayBlock(CommandContext<CommandSource> context) {
        ServerPlayerEntity player = decayPlayer(context);
        if (player == null) return 0;
        // Any resource location parses here, and the check against the catalog happens next.
        ResourceLocation id = ResourceLocationArgument.func_197195_e(context, "id");
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        // Ids outside the catalog are refused before anything is written, so this command only
        // ever adds catalog ids to persistent data.
        if (!AutoDecayBlockCatalog.isControllable(id)) {
            context.getSource().func_197021_a(new StringTextComponent(
                    id + " is not a block Auto Decay can switch. See /pmodr decay blocks."));
            return 0;
        }
        AutoDecayConfig.setBlockEnabled(player.getPersistentData(), id, enabled);
        context.getSource().func_197030_a(new StringTextComponent(
                "Auto Decay " + (enabled ? "enabled" : "disabled") + " for " + id + "."), false);
        return 1;
    }

    /**
     * Lists every catalog entry with its group, id and on/off state for this player, one chat line
     * per entry.
     */
    private static int decayBlocks(CommandContext<CommandSource> context) {
        ServerPlayerEntity player = decayPlayer(context);
        if (player == null) return 0;
        // An empty catalog sends no lines but still returns 1.
        for (AutoDecayBlockCatalog.Entry entry : AutoDecayBlockCatalog.entries()) {
            context.getSource().func_197030_a(new StringTextComponent(entry.group + ": " + entry.id
                    + (AutoDecayConfig.isBlockEnabled(player.getPersistentData(), entry.id) ? " on" : " off")), false);
        }
        return 1;
    }

    /**
     * Returns the caller as a server player, or sends an error and returns null, which each decay
     * handler turns into a 0 result.
     */
    private static ServerPlayerEntity decayPlayer(CommandContext<CommandSource> context) {
        if (!(context.getSource().func_197022_f() instanceof ServerPlayerEntity)) {
            context.getSource().func_197021_a(new StringTextComponent("Run this command as a player."));
            return null;
        }
        return (ServerPlayerEntity) context.getSource().func_197022_f();
    }

    /**
     * True only when the block is this mod's registered Temporal Anchor, so any other block,
     * including air, fails.
     */
    private static boolean isAnchor(BlockState state) {
        return state.func_177230_c() == ModBlocks.TEMPORAL_ANCHOR.get();
    }
}
