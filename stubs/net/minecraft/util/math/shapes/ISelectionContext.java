// Stand-in for Minecraft 1.16.5's ISelectionContext: who asks for a block's shape.
package net.minecraft.util.math.shapes;

public interface ISelectionContext {
    /** dummy: the context with no entity. */
    static ISelectionContext func_216377_a() {
        return new ISelectionContext() {
        };
    }
}
