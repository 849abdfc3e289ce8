// Stand-in for the base mod's Shader: a named shader program; uniform settings are recorded in the
// frame record instead of reaching a GPU.
package net.bridazo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

public class Shader {
    private final String name;

    public Shader(String name) {
        this.name = name;
    }

    public void setInt(String uniformName, int value) {
        RenderSystem.record("shader " + name + " setInt " + uniformName + "=" + value);
    }
}
