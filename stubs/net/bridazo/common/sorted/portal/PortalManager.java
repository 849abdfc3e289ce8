// Stand-in for the base mod's PortalManager: the server's registry of placed portals by gun UUID and
// end, one per server (a new server starts empty). Removals are told to the clients of the portal's
// dimension.
package net.bridazo.common.sorted.portal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.bridazo.core.init.PacketInit;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.network.PacketDistributor;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class PortalManager {
    private static PortalManager instance = new PortalManager(null);
    @Nullable
    private final MinecraftServer server;
    private final Map<UUID, PortalPair> portals = new HashMap<>();

    private PortalManager(@Nullable MinecraftServer server) {
        this.server = server;
    }

    public static PortalManager getInstance() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (instance.server != server) instance = new PortalManager(server);
        return instance;
    }

    @Nullable
    public PortalEntity get(UUID gun, PortalEnd end) {
        PortalPair pair = portals.get(gun);
        return pair == null ? null : pair.get(end);
    }

    @Nullable
    public PortalPair getPair(UUID gun) {
        return portals.get(gun);
    }

    public void put(UUID gun, PortalEnd end, PortalEntity portal) {
        portals.computeIfAbsent(gun, id -> new PortalPair()).put(end, portal);
    }

    /** Forgets the portal if it is the one held for its end, and tells the clients it is gone. */
    public void remove(UUID gun, PortalEntity portal) {
        PortalPair pair = portals.get(gun);
        if (pair == null || pair.get(portal.getEnd()) != portal) return;
        pair.remove(portal.getEnd());
        if (pair.portals().isEmpty()) portals.remove(gun);
        PacketInit.INSTANCE.send(PacketDistributor.DIMENSION.with(portal.field_70170_p::func_234923_W_),
                new SPortalRemovePacket(gun, portal.getEnd(), portal.func_110124_au()));
    }

    public Map<UUID, PortalPair> getPortalMap() {
        return portals;
    }

    /** Takes the portal out of its world and out of the manager (which tells the clients). */
    public void scheduleRemoval(PortalEntity portal) {
        portal.func_70106_y();
        remove(portal.getGunUUID(), portal);
    }
}
