/*
 * Replaces the core texture binding for a shader sampler when TimePortalVisualState supplies a
 * texture path for that sampler name. The substitute texture is bound from the portalmodreloaded
 * namespace to the requested unit, the sampler uniform is pointed at that unit, and the original
 * is cancelled. A null path leaves the original binding untouched.
 */
package net.bridazo.reloaded.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;
import net.bridazo.client.render.Shader;
import net.bridazo.core.util.RenderUtil;
import net.bridazo.reloaded.client.TimePortalVisualState;

import org.lwjgl.opengl.GL13;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderUtil.class, remap = false)
public abstract class RenderUtilMixin {

    @Inject(
            method = "bindTexture",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void portalmodreloaded$bindTimePortalTexture(Shader shader, String location,
            String name, int slot, CallbackInfo ci) {

        final String timeTexture = TimePortalVisualState.getCurrentTexturePath(name);
        if (timeTexture == null) {
            return;
        }

        // Selects the texture unit before binding so the texture manager binds into that unit;
        // slot 2, for example, selects GL_TEXTURE2.
        RenderSystem.activeTexture(GL13.GL_TEXTURE0 + slot);
        Minecraft.func_71410_x().func_110434_K()
                .func_110577_a(new ResourceLocation("portalmodreloaded", timeTexture));
        // Sets the sampler uniform to the same slot index so the shader samples the unit just
        // bound.
        shader.setInt(location, slot);
        ci.cancel();
    }
}
