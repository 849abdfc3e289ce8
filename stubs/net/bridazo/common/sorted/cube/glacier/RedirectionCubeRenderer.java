// Stand-in for Glacier's RedirectionCubeRenderer: draws (records) a cube with its texture. It extends
// the raw LivingRenderer, so subclasses may declare render methods with the erased parameter types.
package net.bridazo.common.sorted.cube.glacier;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.bridazo.common.sorted.cube.Cube;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.entity.LivingRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RedirectionCubeRenderer extends LivingRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("glacier", "textures/entity/redirection_cube.png");

    public RedirectionCubeRenderer(EntityRendererManager manager) {
        super(manager);
    }

    public ResourceLocation getTextureLocation(Cube entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        return getTextureLocation((Cube) entity);
    }

    /** Binds the cube's texture and records the cube drawn with it. */
    public void render(Cube entity, float entityYaw, float partialTicks, MatrixStack matrixStack,
            IRenderTypeBuffer buffer, int packedLight) {
        super.func_225623_a_(entity, entityYaw, partialTicks, matrixStack, buffer, packedLight);
    }
}
