// Stand-in for Mojang's blaze3d IVertexBuilder: a buffer that takes whole recorded shapes instead of
// vertices; they are drawn (recorded) when the buffer is finished.
package com.mojang.blaze3d.vertex;

public interface IVertexBuilder {
    /** Adds one shape, described as a record line, to the buffer. */
    void record(String shape);
}
