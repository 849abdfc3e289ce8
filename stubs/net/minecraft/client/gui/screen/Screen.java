// Stand-in for Minecraft 1.16.5's Screen: a GUI screen with a title, a size, a font and buttons;
// the game inits it when it opens and renders it each frame.
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;
import org.lwjgl.glfw.GLFW;

public abstract class Screen extends AbstractGui {
    protected final ITextComponent field_230704_d_;
    public int field_230708_k_;
    public int field_230709_l_;
    protected FontRenderer field_230712_o_;
    protected final List<Widget> buttons = new ArrayList<>();

    protected Screen(ITextComponent title) {
        this.field_230704_d_ = title;
    }

    /** getTitle */
    public ITextComponent func_231171_q_() {
        return field_230704_d_;
    }

    /** init(Minecraft, width, height): what the game calls when the screen opens. */
    public void func_231158_b_(Minecraft minecraft, int width, int height) {
        field_230712_o_ = minecraft.field_71466_p;
        field_230708_k_ = width;
        field_230709_l_ = height;
        buttons.clear();
        func_231160_c_();
    }

    /** init: subclasses add their widgets here. */
    protected void func_231160_c_() {
    }

    /** addButton */
    protected <T extends Widget> T func_230480_a_(T button) {
        buttons.add(button);
        return button;
    }

    /** render: draws the buttons. */
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        for (Widget button : buttons) {
            button.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        }
    }

    /** renderBackground */
    public void func_230446_a_(MatrixStack matrixStack) {
        RenderSystem.record("background w=" + field_230708_k_ + " h=" + field_230709_l_);
    }

    /** isPauseScreen */
    public boolean func_231177_au__() {
        return true;
    }

    /** hasControlDown */
    public static boolean func_231172_r_() {
        long window = Minecraft.func_71410_x().func_228018_at_().func_198092_i();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
    }

    /** Host entry: clicks the first button labelled text; true when it was active and ran. */
    public boolean clickButton(String text) {
        for (Widget button : new ArrayList<>(buttons)) {
            if (button.text().equals(text)) return button.click();
        }
        return false;
    }
}
