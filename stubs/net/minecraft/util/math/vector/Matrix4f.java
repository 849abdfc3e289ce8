// Stand-in for Minecraft 1.16.5's Matrix4f: only passed through to portal rendering.
package net.minecraft.util.math.vector;

public final class Matrix4f {
}
