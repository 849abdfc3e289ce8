// Stand-in for Minecraft 1.16.5's KeyBinding: an action bound to a key or mouse button.
package net.minecraft.client.settings;

import net.minecraft.client.util.InputMappings;

public class KeyBinding {
    private final InputMappings.Input key;

    public KeyBinding(InputMappings.Input key) {
        this.key = key;
    }

    /** Forge's IForgeKeybinding getKey */
    public InputMappings.Input getKey() {
        return key;
    }
}
