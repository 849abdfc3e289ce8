// Stand-in for Forge's PacketDistributor: which players a server message goes to.
package net.minecraftforge.fml.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayerEntity> PLAYER =
            new PacketDistributor<>(player -> Collections.singletonList(player));
    public static final PacketDistributor<RegistryKey<World>> DIMENSION = new PacketDistributor<>(dimension -> {
        List<ServerPlayerEntity> players = new ArrayList<>();
        for (ServerPlayerEntity player : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v()) {
            if (player.field_70170_p.func_234923_W_() == dimension) players.add(player);
        }
        return players;
    });
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(nothing -> ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v());

    private final Function<T, List<ServerPlayerEntity>> players;

    private PacketDistributor(Function<T, List<ServerPlayerEntity>> players) {
        this.players = players;
    }

    /**
     * Forge's PacketTarget sends through a packet consumer and has no players(); this one returns
     * the player list, worked out again on each call.
     */
    public PacketDistributor.PacketTarget with(Supplier<T> input) {
        return new PacketDistributor.PacketTarget(() -> players.apply(input.get()));
    }

    public PacketDistributor.PacketTarget noArg() {
        return new PacketDistributor.PacketTarget(() -> players.apply(null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayerEntity>> players;

        PacketTarget(Supplier<List<ServerPlayerEntity>> players) {
            this.players = players;
        }

        public List<ServerPlayerEntity> players() {
            return players.get();
        }
    }
}
