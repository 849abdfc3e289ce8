// Stand-in for Minecraft 1.16.5's IChunk: a 16x16 column of the world (every chunk is loaded here).
package net.minecraft.world.chunk;

public interface IChunk {
}
