// Stand-in for the base mod's AutoPortalTER: draws (records) an autoportal panel's controller state.
package net.bridazo.common.sorted.autoportal;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.util.math.BlockPos;

public class AutoPortalTER extends TileEntityRenderer<AutoPortalTileEntity> {
    public AutoPortalTER(TileEntityRendererDispatcher dispatcher) {
        super(dispatcher);
    }

    /** Records the panel's position, its pair end and colour, and whether it has a portal open. */
    @Override
    public void func_225616_a_(AutoPortalTileEntity tile, float partialTicks, MatrixStack matrixStack,
            IRenderTypeBuffer buffer, int combinedLight, int combinedOverlay) {
        BlockPos pos = tile.func_174877_v();
        RenderSystem.record("autoportal panel at " + pos.func_177958_n() + "," + pos.func_177956_o() + "," + pos.func_177952_p()
                + " end=" + tile.end + " color=" + tile.getCurrentColorIndex().orElse(null)
                + " open=" + (tile.lastOpenedUUID != null));
    }
}
