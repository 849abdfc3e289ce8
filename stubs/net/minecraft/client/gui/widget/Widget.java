// Stand-in for Minecraft 1.16.5's Widget: a GUI element with a position, size, label and active flag.
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.util.text.ITextComponent;

public abstract class Widget {
    /** active: inactive widgets ignore clicks. */
    public boolean field_230693_o_ = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private final ITextComponent message;

    public Widget(int x, int y, int width, int height, ITextComponent message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** The label's text. */
    public String text() {
        return message.getString();
    }

    /** A click on this widget: runs it when active and says whether it ran. */
    public boolean click() {
        if (!field_230693_o_) return false;
        onClick();
        return true;
    }

    protected abstract void onClick();

    /** render */
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        RenderSystem.record(String.format("button \"%s\" x=%d y=%d w=%d h=%d active=%s", text(), x, y, width, height,
                field_230693_o_));
    }
}
