// Stand-in for Minecraft 1.16.5's MinecraftServer: the integrated server with its worlds, players,
// commands and task queue; each tick runs the queued tasks and ticks every world between Forge's
// world tick events.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final java.util.function.Consumer<ITextComponent> console;

    public MinecraftServer(java.util.function.Consumer<ITextComponent> console) {
        this.console = console;
        // Only the overworld is created here, whereas the game also loads the nether and the end.
        worlds.put(World.field_234918_g_, new ServerWorld(this, World.field_234918_g_));
        ServerLifecycleHooks.setServer(this);
    }

    public ServerWorld func_71218_a(RegistryKey<World> key) {
        return worlds.get(key);
    }

    public ServerWorld func_241755_D_() {
        return worlds.get(World.field_234918_g_);
    }

    public Collection<ServerWorld> func_212370_w() {
        return new ArrayList<>(worlds.values());
    }

    public PlayerList func_184103_al() {
        return playerList;
    }

    public Commands func_195571_aL() {
        return commands;
    }

    /** getCommandSource: the server console, at permission level 4. */
    public CommandSource func_195573_aM() {
        // The source always sits at the origin, where the game places it at the overworld's spawn
        // point.
        return new CommandSource(null, new Vector3d(0, 0, 0), func_241755_D_(), 4, "Server", new StringTextComponent("Server"),
                this, console);
    }

    @Override
    public void execute(Runnable task) {
        // Every task is queued, even when called on the server thread, where the game runs it at
        // once.
        tasks.add(task);
    }

    /** Runs every queued task, including tasks queued while running. */
    public void runScheduledTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** tick: one game tick. */
    public void tick() {
        runScheduledTasks();
        for (ServerWorld world : func_212370_w()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, world));
        }
        runScheduledTasks();
    }
}
