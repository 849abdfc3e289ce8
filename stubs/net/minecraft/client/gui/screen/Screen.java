// Stand-in for Minecraft 1.16.5's Screen (placeholder until the client stand-ins land).
package net.minecraft.client.gui.screen;

public abstract class Screen {
}
