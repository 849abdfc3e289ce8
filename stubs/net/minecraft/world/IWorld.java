// Stand-in for Minecraft 1.16.5's IWorld: the world as block events see it.
package net.minecraft.world;

public interface IWorld extends IBlockReader {
}
