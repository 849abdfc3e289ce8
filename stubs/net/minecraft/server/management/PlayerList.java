// Stand-in for Minecraft 1.16.5's PlayerList: the online players, login and respawn.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayerEntity> func_181057_v() {
        return new ArrayList<>(players);
    }

    @Nullable
    public ServerPlayerEntity func_152612_a(String name) {
        for (ServerPlayerEntity player : players) {
            if (player.func_200200_C_().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Puts a connected player into its world and fires PlayerLoggedInEvent. */
    public void login(ServerPlayerEntity player) {
        players.add(player);
        player.func_71121_q().func_217376_c(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** respawnPlayer: a new player entity takes the old one's place; Forge's Clone event follows. */
    public ServerPlayerEntity func_232644_a_(ServerPlayerEntity old, boolean conqueredEnd) {
        old.func_71121_q().removeEntityNow(old);
        ServerPlayerEntity fresh = new ServerPlayerEntity(server, old.func_71121_q(), old.func_200200_C_().getString());
        fresh.copyFrom(old, conqueredEnd);
        // The new player keeps the old one's position and rotation, where the game moves it to its
        // respawn point or the world spawn.
        fresh.func_70080_a(old.func_226277_ct_(), old.func_226278_cu_(), old.func_226281_cx_(), old.field_70177_z,
                old.field_70125_A);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !conqueredEnd));
        players.set(players.indexOf(old), fresh);
        fresh.func_71121_q().func_217376_c(fresh);
        if (old.connection != null) old.connection.setPlayer(fresh);
        // No PlayerRespawnEvent is posted here, unlike Forge's respawn.
        return fresh;
    }

    /** sendMessage to every player. */
    public void func_232641_a_(ITextComponent message) {
        for (ServerPlayerEntity player : players) {
            player.func_146105_b(message, false);
        }
    }
}
