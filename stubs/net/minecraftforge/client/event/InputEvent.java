// Stand-in for Forge's InputEvent: client mouse input events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** A mouse button went down or up; not cancelable. */
    public static class MouseInputEvent extends InputEvent {
        private final int button;
        private final int action;
        private final int mods;

        public MouseInputEvent(int button, int action, int mods) {
            this.button = button;
            this.action = action;
            this.mods = mods;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }
    }

    /** A mouse button went down or up, before the game handles it; cancelling drops the click. */
    @Cancelable
    public static class RawMouseEvent extends InputEvent {
        private final int button;
        private final int action;

        public RawMouseEvent(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }
    }

    /** The mouse wheel turned in game; cancelling keeps the hotbar slot. */
    @Cancelable
    public static class MouseScrollEvent extends InputEvent {
        private final double scrollDelta;

        public MouseScrollEvent(double scrollDelta) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() {
            return scrollDelta;
        }
    }

    /** An attack (0), use (1) or pick block (2) click is about to happen; cancelling stops it. */
    @Cancelable
    public static class ClickInputEvent extends InputEvent {
        private final int button;

        public ClickInputEvent(int button) {
            this.button = button;
        }

        public boolean isPickBlock() {
            return button == 2;
        }
    }
}
