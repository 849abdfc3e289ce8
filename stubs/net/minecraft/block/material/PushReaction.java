// Stand-in for Minecraft 1.16.5's PushReaction: how pistons treat a block.
package net.minecraft.block.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
