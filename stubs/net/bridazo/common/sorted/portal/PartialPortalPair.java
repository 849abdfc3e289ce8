// Stand-in for the base mod's PartialPortalPair: a snapshot of a pair's ends (either may be missing)
// as sent to clients, each end carried as its spawn data.
package net.bridazo.common.sorted.portal;

import javax.annotation.Nullable;
import net.minecraft.network.PacketBuffer;

public class PartialPortalPair {
    @Nullable
    final PortalEntity primary;
    @Nullable
    final PortalEntity secondary;

    public PartialPortalPair(PortalPair pair) {
        this(pair.get(PortalEnd.PRIMARY), pair.get(PortalEnd.SECONDARY));
    }

    private PartialPortalPair(@Nullable PortalEntity primary, @Nullable PortalEntity secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    void encode(PacketBuffer buffer) {
        for (PortalEntity portal : new PortalEntity[] {primary, secondary}) {
            buffer.writeBoolean(portal != null);
            if (portal != null) portal.writeSpawnData(buffer);
        }
    }

    /** Reads the ends back as new client-side portals. */
    static PartialPortalPair decode(PacketBuffer buffer) {
        PortalEntity primary = buffer.readBoolean() ? ClientPortalManager.readPortal(buffer) : null;
        PortalEntity secondary = buffer.readBoolean() ? ClientPortalManager.readPortal(buffer) : null;
        return new PartialPortalPair(primary, secondary);
    }
}
