// Stand-in for Minecraft 1.16.5's ItemStackTileEntityRenderer: a special item renderer (draws nothing here).
package net.minecraft.client.renderer.tileentity;

public class ItemStackTileEntityRenderer {
}
