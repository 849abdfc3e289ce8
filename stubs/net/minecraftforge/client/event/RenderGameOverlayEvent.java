// Stand-in for Forge's RenderGameOverlayEvent: fired around each part of the in-game GUI.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class RenderGameOverlayEvent extends Event {
    private final MatrixStack matrixStack;
    private final RenderGameOverlayEvent.ElementType type;

    public RenderGameOverlayEvent(MatrixStack matrixStack, RenderGameOverlayEvent.ElementType type) {
        this.matrixStack = matrixStack;
        this.type = type;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
    }

    public RenderGameOverlayEvent.ElementType getType() {
        return type;
    }

    public enum ElementType {
        ALL,
        CROSSHAIRS,
        TEXT
    }

    /** Before the part is drawn; cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderGameOverlayEvent {
        public Pre(MatrixStack matrixStack, RenderGameOverlayEvent.ElementType type) {
            super(matrixStack, type);
        }
    }

    /** After the part was drawn. */
    public static class Post extends RenderGameOverlayEvent {
        public Post(MatrixStack matrixStack, RenderGameOverlayEvent.ElementType type) {
            super(matrixStack, type);
        }
    }
}
