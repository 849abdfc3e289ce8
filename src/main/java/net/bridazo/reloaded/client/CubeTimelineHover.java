package net.bridazo.reloaded.client;

/**
 * Hover label display for timeline cubes; currently does nothing.
 */
public final class CubeTimelineHover {

    private CubeTimelineHover() {
    }

    /**
     * Any label, including null, is accepted and ignored.
     */
    public static void showLabel(String label) {
        // Intentionally empty.
    }
}
