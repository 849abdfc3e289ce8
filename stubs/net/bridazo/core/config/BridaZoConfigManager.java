// Stand-in for the base mod's BridaZoConfigManager: the base mod's client config values.
package net.bridazo.core.config;

import java.util.concurrent.atomic.AtomicReference;

public final class BridaZoConfigManager {
    /** True selects the alternate crosshair; the host sets it with CROSSHAIR.set(...). */
    public static final AtomicReference<Boolean> CROSSHAIR = new AtomicReference<>(Boolean.FALSE);

    private BridaZoConfigManager() {
    }
}
