// Stand-in for LWJGL's GL13: the texture unit constant.
package org.lwjgl.opengl;

public final class GL13 {
    public static final int GL_TEXTURE0 = 0x84C0;

    private GL13() {
    }
}
