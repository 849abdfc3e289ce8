// Stand-in for Minecraft 1.16.5's MainWindow: the game window's GUI-scaled size and GLFW handle.
package net.minecraft.client;

public class MainWindow {
    private static final long HANDLE = 1L;
    private final int scaledWidth;
    private final int scaledHeight;

    public MainWindow(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    /** getScaledWidth */
    public int func_198107_o() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int func_198087_p() {
        return scaledHeight;
    }

    /** getHandle */
    public long func_198092_i() {
        return HANDLE;
    }
}
