// Stand-in for the base mod's ClientPortalManager: the client's copies of the portals, by gun UUID
// and end, kept up to date by the base mod's portal messages; one per client world (a new world
// starts empty).
package net.bridazo.common.sorted.portal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.network.PacketBuffer;

public class ClientPortalManager {
    private static ClientPortalManager instance = new ClientPortalManager(null);
    @Nullable
    private final ClientWorld world;
    private final Map<UUID, Map<PortalEnd, PortalEntity>> portals = new HashMap<>();

    private ClientPortalManager(@Nullable ClientWorld world) {
        this.world = world;
    }

    public static ClientPortalManager getInstance() {
        ClientWorld world = Minecraft.func_71410_x().field_71441_e;
        if (instance.world != world) instance = new ClientPortalManager(world);
        return instance;
    }

    /** Whether that end of that gun's pair is on the client. */
    public boolean hasFullOrPartial(UUID gunUUID, PortalEnd end) {
        return get(gunUUID, end) != null;
    }

    @Nullable
    public PortalEntity get(UUID gunUUID, PortalEnd end) {
        Map<PortalEnd, PortalEntity> pair = portals.get(gunUUID);
        return pair == null ? null : pair.get(end);
    }

    /** Every portal the client knows. */
    public List<PortalEntity> getPortals() {
        List<PortalEntity> all = new ArrayList<>();
        portals.values().forEach(pair -> all.addAll(pair.values()));
        return all;
    }

    void put(PortalEntity portal) {
        portals.computeIfAbsent(portal.getGunUUID(), gun -> new EnumMap<>(PortalEnd.class)).put(portal.getEnd(), portal);
    }

    void remove(UUID gunUUID, PortalEnd end, UUID portal) {
        PortalEntity known = get(gunUUID, end);
        if (known != null && known.func_110124_au().equals(portal)) {
            portals.get(gunUUID).remove(end);
        }
    }

    void setPair(UUID gunUUID, PartialPortalPair pair) {
        portals.remove(gunUUID);
        if (pair.primary != null) put(pair.primary);
        if (pair.secondary != null) put(pair.secondary);
    }

    /** Ages the client's portals by one client tick (their spawning look lasts a few ticks). */
    public void tick() {
        getPortals().forEach(portal -> portal.field_70173_aa++);
    }

    /** A new client-side portal made from spawn data. */
    static PortalEntity readPortal(PacketBuffer buffer) {
        PortalEntity portal = new PortalEntity(Minecraft.func_71410_x().field_71441_e);
        portal.readSpawnData(buffer);
        return portal;
    }
}
