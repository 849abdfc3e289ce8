// Stand-in for the base mod's PortalPair: the two ends of one gun's portals, either may be missing.
package net.bridazo.common.sorted.portal;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;

public class PortalPair {
    private final Map<PortalEnd, PortalEntity> ends = new EnumMap<>(PortalEnd.class);

    public boolean has(PortalEnd end) {
        return ends.containsKey(end);
    }

    @Nullable
    public PortalEntity get(PortalEnd end) {
        return ends.get(end);
    }

    void put(PortalEnd end, PortalEntity portal) {
        ends.put(end, portal);
    }

    void remove(PortalEnd end) {
        ends.remove(end);
    }

    /** The ends that exist. */
    Collection<PortalEntity> portals() {
        return ends.values();
    }
}
