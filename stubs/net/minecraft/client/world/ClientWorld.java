// Stand-in for Minecraft 1.16.5's ClientWorld: the integrated client's view of the server's world
// (it reads the same block, tile entity and entity storage).
package net.minecraft.client.world;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class ClientWorld extends World {
    public ClientWorld(ServerWorld serverWorld) {
        super(serverWorld.func_234923_W_(), true, serverWorld.storage());
    }

    @Nullable
    @Override
    public MinecraftServer func_73046_m() {
        return null;
    }
}
