/*
 * Reuses the inherited Glacier cube rendering and replaces only the texture lookup; both render
 * overloads narrow their argument to Cube and hand it to the parent render.
 */
package net.bridazo.reloaded.client;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.bridazo.common.sorted.cube.Cube;
import net.bridazo.common.sorted.cube.glacier.RedirectionCubeRenderer;

/**
 * Renders dirty Glacier cubes with the normal Glacier cube model and a dirty texture.
 */
public final class DirtyRedirectionCubeRenderer extends RedirectionCubeRenderer {

    private static final ResourceLocation DIRTY_TEXTURE = new ResourceLocation(
            "portalmodreloaded",
            "textures/entity/dirty_redirection_cube.png"
    );

    public DirtyRedirectionCubeRenderer(EntityRendererManager manager) {
        super(manager);
    }

    /**
     * Returns the one dirty texture for every cube passed in, whatever the entity's state, so any
     * per-entity texture choice in the parent is replaced.
     */
    @Override
    public ResourceLocation getTextureLocation(Cube entity) {
        return DIRTY_TEXTURE;
    }

    /**
     * Both overloads cast to Cube before delegating, so passing an entity that is not a Cube
     * throws ClassCastException.
     */
    public void func_225623_a_(LivingEntity entity, float entityYaw, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffer, int packedLight) {
        super.render((Cube) entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }

    public void func_225623_a_(Entity entity, float entityYaw, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffer, int packedLight) {
        super.render((Cube) entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
