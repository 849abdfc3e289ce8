// Stand-in for Forge's RenderWorldLastEvent: fired after the world was drawn, in view space.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.minecraftforge.eventbus.api.Event;

public class RenderWorldLastEvent extends Event {
    private final MatrixStack matrixStack;

    public RenderWorldLastEvent(MatrixStack matrixStack) {
        this.matrixStack = matrixStack;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
    }
}
