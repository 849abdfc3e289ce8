// Stand-in for Minecraft 1.16.5's MouseHelper: the host's mouse entry (buttons and wheel).
package net.minecraft.client;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

public class MouseHelper {
    private final Minecraft minecraft;

    public MouseHelper(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Host entry: a button goes down (GLFW_PRESS) or up (GLFW_RELEASE). Sets the GLFW state, posts
     * Forge's RawMouseEvent (cancelled, nothing more happens), then its MouseInputEvent, then on a
     * press with no screen open runs the button's click.
     */
    public void mouseButton(int button, int action, int mods) {
        GLFW.setMouseButton(button, action == GLFW.GLFW_PRESS);
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.RawMouseEvent(button, action))) return;
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseInputEvent(button, action, mods));
        if (action == GLFW.GLFW_PRESS && minecraft.field_71462_r == null) minecraft.clickMouse(button);
    }

    /**
     * Host entry: the wheel turns by delta (positive is up). In game, Forge's MouseScrollEvent; if not
     * cancelled the hotbar selection moves one slot (up selects the slot to the left), wrapping.
     */
    public void scroll(double delta) {
        if (minecraft.field_71462_r != null || minecraft.field_71439_g == null || delta == 0.0D) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollEvent(delta))) return;
        int slot = minecraft.field_71439_g.field_71071_by.field_70461_c - (int) Math.signum(delta);
        minecraft.field_71439_g.field_71071_by.field_70461_c = (slot + 9) % 9;
        minecraft.syncHeldItem();
    }
}
