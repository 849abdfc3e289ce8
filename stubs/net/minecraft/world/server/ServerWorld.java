// Stand-in for Minecraft 1.16.5's ServerWorld: the server's world, with its players, entities by
// UUID, saved data and particles.
package net.minecraft.world.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.particles.IParticleData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraft.world.storage.DimensionSavedDataManager;

public class ServerWorld extends World {
    private final MinecraftServer server;
    private final DimensionSavedDataManager savedData = new DimensionSavedDataManager();
    /** Particles spawned, as "type x y z count" lines, for the host to print. */
    public final List<String> spawnedParticles = new ArrayList<>();

    public ServerWorld(MinecraftServer server, RegistryKey<World> dimension) {
        super(dimension, false, new World.Storage());
        this.server = server;
    }

    /** The block storage that the integrated client's world reads. */
    public World.Storage storage() {
        return storage;
    }

    @Override
    public MinecraftServer func_73046_m() {
        return server;
    }

    public List<ServerPlayerEntity> func_217369_A() {
        List<ServerPlayerEntity> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayerEntity) players.add((ServerPlayerEntity) entity);
        }
        return players;
    }

    @Nullable
    public Entity func_217461_a(UUID id) {
        for (Entity entity : entities()) {
            if (entity.func_110124_au().equals(id)) return entity;
        }
        return null;
    }

    public DimensionSavedDataManager func_217481_x() {
        return savedData;
    }

    public <T extends IParticleData> int func_195598_a(T type, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        spawnedParticles.add(String.format("%s %.1f %.1f %.1f x%d", type, x, y, z, count));
        return count;
    }

    /** tick: one game tick of this world. */
    public void tick() {
        tickContents();
    }
}
