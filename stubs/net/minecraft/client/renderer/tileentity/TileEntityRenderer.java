// Stand-in for Minecraft 1.16.5's TileEntityRenderer: draws one kind of tile entity.
package net.minecraft.client.renderer.tileentity;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.tileentity.TileEntity;

public abstract class TileEntityRenderer<T extends TileEntity> {
    protected final TileEntityRendererDispatcher renderDispatcher;

    public TileEntityRenderer(TileEntityRendererDispatcher renderDispatcher) {
        this.renderDispatcher = renderDispatcher;
    }

    /** render */
    public abstract void func_225616_a_(T tile, float partialTicks, MatrixStack matrixStack, IRenderTypeBuffer buffer,
            int combinedLight, int combinedOverlay);
}
