// Stand-in for Mojang's blaze3d MatrixStack (placeholder until the client stand-ins land).
package com.mojang.blaze3d.matrix;

public class MatrixStack {
}
