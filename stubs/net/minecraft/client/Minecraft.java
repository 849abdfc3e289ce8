// Stand-in for Minecraft 1.16.5's Minecraft: the client singleton with its player, world, open
// screen and task queue, and the integrated connection to the server.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.math.RayTraceResult;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientPlayerEntity field_71439_g;
    @Nullable
    public ClientWorld field_71441_e;
    @Nullable
    public Screen field_71462_r;
    @Nullable
    public RayTraceResult field_71476_x;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private NetworkManager connection;
    /** Chat lines and action bar texts the client received, oldest first, for the host to print. */
    public final List<String> chat = new ArrayList<>();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    @Nullable
    public NetworkManager func_147114_u() {
        return connection;
    }

    public void setConnection(@Nullable NetworkManager connection) {
        this.connection = connection;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, including tasks queued while running. */
    public void runScheduledTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
