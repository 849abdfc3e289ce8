// Stand-in for Minecraft 1.16.5's EntityRenderer: draws (records) one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Locale;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRendererManager renderManager;

    protected EntityRenderer(EntityRendererManager renderManager) {
        this.renderManager = renderManager;
    }

    /** The texture the entity is drawn with. */
    public abstract ResourceLocation getTextureLocation(T entity);

    /** render: records the entity, where it is drawn and by which renderer. */
    public void func_225623_a_(T entity, float entityYaw, float partialTicks, MatrixStack matrixStack,
            IRenderTypeBuffer buffer, int packedLight) {
        RenderSystem.record(describe(entity, matrixStack));
    }

    /** One record line for the entity: type, id, position, yaw, view-space offset and renderer. */
    protected String describe(T entity, MatrixStack matrixStack) {
        Vector3d t = matrixStack.translation();
        return String.format(Locale.ROOT, "entity %s #%d at %.2f,%.2f,%.2f yaw=%.1f view=%.2f,%.2f,%.2f renderer=%s",
                entity.func_200600_R() == null ? entity.getClass().getSimpleName() : entity.func_200600_R().getRegistryName(),
                entity.func_145782_y(), entity.func_226277_ct_(), entity.func_226278_cu_(), entity.func_226281_cx_(),
                entity.field_70177_z, t.field_72450_a, t.field_72448_b, t.field_72449_c, getClass().getSimpleName());
    }
}
