// Stand-in for Minecraft 1.16.5's GraphicsFanciness: the graphics quality setting.
package net.minecraft.client.settings;

public enum GraphicsFanciness {
    FAST,
    FANCY,
    FABULOUS
}
