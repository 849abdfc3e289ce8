/*
 * Holds one volatile static flag, visible across threads, initially false.
 */
package net.bridazo.reloaded.client;

public final class PortalOneCrosshairState {

    public static volatile boolean portalOneCrosshairActive = false;

    private PortalOneCrosshairState() {
    }
}
