// Stand-in for Minecraft 1.16.5's IRenderTypeBuffer: buffers per render type; Impl batches the shapes
// and records them when a type is finished, as the game draws a batch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(RenderType type);

    class Impl implements IRenderTypeBuffer {
        private final Map<RenderType, List<String>> pending = new LinkedHashMap<>();

        @Override
        public IVertexBuilder getBuffer(RenderType type) {
            List<String> shapes = pending.computeIfAbsent(type, key -> new ArrayList<>());
            return shapes::add;
        }

        /** finish(type): draws what was buffered for that type. */
        public void func_228462_a_(RenderType type) {
            List<String> shapes = pending.remove(type);
            RenderSystem.record("draw " + type + " (" + (shapes == null ? 0 : shapes.size()) + ")");
            if (shapes != null) {
                for (String shape : shapes) {
                    RenderSystem.record("  " + shape);
                }
            }
        }

        /** finish: draws every type still buffered. */
        public void func_228461_a_() {
            for (RenderType type : new ArrayList<>(pending.keySet())) {
                func_228462_a_(type);
            }
        }
    }
}
