// Stand-in for Minecraft 1.16.5's LivingRenderer: a living entity drawn with its texture (M, the
// model type, is only carried along).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

public abstract class LivingRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    protected LivingRenderer(EntityRendererManager renderManager) {
        super(renderManager);
    }

    /** render: binds the entity's texture and records the entity with it. */
    @Override
    public void func_225623_a_(T entity, float entityYaw, float partialTicks, MatrixStack matrixStack,
            IRenderTypeBuffer buffer, int packedLight) {
        ResourceLocation texture = getTextureLocation(entity);
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        RenderSystem.record(describe(entity, matrixStack) + " texture=" + texture);
    }
}
