// Stand-in for Minecraft 1.16.5's Button: a widget that runs its IPressable when clicked.
package net.minecraft.client.gui.widget.button;

import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

public class Button extends Widget {
    private final Button.IPressable onPress;

    public Button(int x, int y, int width, int height, ITextComponent title, Button.IPressable onPress) {
        super(x, y, width, height, title);
        this.onPress = onPress;
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    public interface IPressable {
        void onPress(Button button);
    }
}
