// Stand-in for Minecraft 1.16.5's GameRenderer: the camera, the player's pick ray, and one frame's
// drawing, recorded: the world pass, the in-game GUI as Forge's ingame GUI fires it, then the screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Each frame places the camera at the player's eyes. It then records the entity and tile entity
 * renderers and RenderWorldLastEvent, a reduced set of in-game overlay events, and then the open
 * screen; getMouseOver fills objectMouseOver.
 */
public class GameRenderer {
    /** Packed light for full sky and block light. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** OverlayTexture.NO_OVERLAY */
    private static final int NO_OVERLAY = 0xA0000;
    /**
     * This stub uses one fixed reach of 5 for both blocks and entities, unlike the game, which
     * takes block reach from the player controller and, outside extended reach, drops entity hits
     * farther than 3 blocks.
     */
    private static final double REACH = 5.0D;
    private static final ResourceLocation GUI_ICONS = new ResourceLocation("minecraft", "textures/gui/icons.png");
    private final Minecraft minecraft;
    private final ActiveRenderInfo activeRenderInfo = new ActiveRenderInfo();
    private final EntityRendererManager entityRenderers = new EntityRendererManager();
    private final TileEntityRendererDispatcher tileRenderers = new TileEntityRendererDispatcher();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getActiveRenderInfo */
    public ActiveRenderInfo func_215316_n() {
        return activeRenderInfo;
    }

    /**
     * getMouseOver: sets the client's objectMouseOver to the block hit within reach (a miss when none)
     * or to the nearest other entity the look ray enters before that block.
     */
    public void func_78473_a(float partialTicks) {
        ClientPlayerEntity player = minecraft.field_71439_g;
        ClientWorld world = minecraft.field_71441_e;
        if (player == null || world == null) {
            minecraft.field_71476_x = null;
            return;
        }
        RayTraceResult block = player.func_213324_a(REACH, partialTicks, false);
        Vector3d eyes = player.func_174824_e(partialTicks);
        Vector3d ray = player.func_70676_i(partialTicks).func_186678_a(REACH);
        double nearest = block.func_216346_c() == RayTraceResult.Type.MISS ? 1.0D
                : eyes.func_72438_d(block.func_216347_e()) / REACH;
        Entity self = minecraft.func_147114_u() == null ? null : minecraft.func_147114_u().player();
        Entity target = null;
        for (Entity entity : world.entities()) {
            if (entity == player || entity == self || !entity.func_70067_L()) continue;
            double t = entity.func_174813_aQ().enterFraction(eyes, ray);
            if (t >= 0.0D && t < nearest) {
                nearest = t;
                target = entity;
            }
        }
        minecraft.field_71476_x = target == null ? block
                : new EntityRayTraceResult(target, eyes.func_178787_e(ray.func_186678_a(nearest)));
    }

    /** Host entry: draws one frame and returns its record. */
    public List<String> renderFrame(float partialTicks) {
        RenderSystem.beginFrame();
        RenderSystem.record("frame partialTicks=" + partialTicks);
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player != null) {
            activeRenderInfo.update(player, partialTicks);
            if (minecraft.field_71441_e != null) renderWorld(minecraft.field_71441_e, partialTicks);
            renderIngameGui(partialTicks);
        }
        Screen screen = minecraft.field_71462_r;
        if (screen != null) {
            RenderSystem.record("screen " + screen.getClass().getSimpleName() + " \"" + screen.func_231171_q_().getString() + "\"");
            screen.func_230430_a_(new MatrixStack(), 0, 0, partialTicks);
        }
        return RenderSystem.frame();
    }

    /** The world pass in view space: registered entity and tile entity renderers, then RenderWorldLastEvent. */
    private void renderWorld(ClientWorld world, float partialTicks) {
        Vector3d camera = activeRenderInfo.func_216785_c();
        RenderSystem.record(String.format(Locale.ROOT, "world camera=%.2f,%.2f,%.2f",
                camera.field_72450_a, camera.field_72448_b, camera.field_72449_c));
        MatrixStack matrixStack = new MatrixStack();
        IRenderTypeBuffer.Impl buffers = minecraft.func_228019_au_().func_228487_b_();
        for (Entity entity : world.entities()) {
            EntityRenderer<? super Entity> renderer = entityRenderers.getRenderer(entity);
            if (renderer == null) continue;
            matrixStack.func_227860_a_();
            matrixStack.func_227861_a_(lerp(partialTicks, entity.field_70142_S, entity.func_226277_ct_()) - camera.field_72450_a,
                    lerp(partialTicks, entity.field_70137_T, entity.func_226278_cu_()) - camera.field_72448_b,
                    lerp(partialTicks, entity.field_70136_U, entity.func_226281_cx_()) - camera.field_72449_c);
            float yaw = (float) lerp(partialTicks, entity.field_70126_B, entity.field_70177_z);
            // Every entity, and every tile entity below, gets full-bright light in this stub,
            // where the game passes the light packed at its position.
            renderer.func_225623_a_(entity, yaw, partialTicks, matrixStack, buffers, FULL_BRIGHT);
            matrixStack.func_227865_b_();
        }
        for (TileEntity tile : world.tileEntities()) {
            TileEntityRenderer<TileEntity> renderer = tileRenderers.getRenderer(tile);
            if (renderer == null) continue;
            BlockPos pos = tile.func_174877_v();
            RenderSystem.record("tileEntity " + tile.func_200662_C() + " at " + pos.func_177958_n() + ","
                    + pos.func_177956_o() + "," + pos.func_177952_p() + " renderer=" + renderer.getClass().getSimpleName());
            matrixStack.func_227860_a_();
            matrixStack.func_227861_a_(pos.func_177958_n() - camera.field_72450_a, pos.func_177956_o() - camera.field_72448_b,
                    pos.func_177952_p() - camera.field_72449_c);
            renderer.func_225616_a_(tile, partialTicks, matrixStack, buffers, FULL_BRIGHT, NO_OVERLAY);
            matrixStack.func_227865_b_();
        }
        buffers.func_228461_a_();
        RenderSystem.record("renderWorldLast");
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(matrixStack));
        buffers.func_228461_a_();
    }

    private static double lerp(float partialTicks, double previous, double current) {
        return previous + (current - previous) * partialTicks;
    }

    /** The in-game GUI as Forge's ingame GUI draws it: ALL around CROSSHAIRS and TEXT, each Pre then Post. */
    private void renderIngameGui(float partialTicks) {
        MatrixStack matrixStack = new MatrixStack();
        // Only ALL, CROSSHAIRS and TEXT are fired here, and nothing is drawn under TEXT; Forge's
        // ingame GUI also fires the other element types, such as health and hotbar, and draws
        // debug text under TEXT.
        if (pre(matrixStack, RenderGameOverlayEvent.ElementType.ALL)) return;
        if (!pre(matrixStack, RenderGameOverlayEvent.ElementType.CROSSHAIRS)) {
            if (minecraft.field_71474_y.func_243230_g().func_243192_a()) {
                int width = minecraft.func_228018_at_().func_198107_o();
                int height = minecraft.func_228018_at_().func_198087_p();
                minecraft.func_110434_K().func_110577_a(GUI_ICONS);
                AbstractGui.func_238463_a_(matrixStack, (width - 15) / 2, (height - 15) / 2, 0.0F, 0.0F, 15, 15, 256, 256);
            }
            post(matrixStack, RenderGameOverlayEvent.ElementType.CROSSHAIRS);
        }
        if (!pre(matrixStack, RenderGameOverlayEvent.ElementType.TEXT)) {
            post(matrixStack, RenderGameOverlayEvent.ElementType.TEXT);
        }
        post(matrixStack, RenderGameOverlayEvent.ElementType.ALL);
    }

    private static boolean pre(MatrixStack matrixStack, RenderGameOverlayEvent.ElementType type) {
        RenderSystem.record("overlay Pre " + type);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(matrixStack, type));
        if (cancelled) RenderSystem.record("overlay Pre " + type + " cancelled");
        return cancelled;
    }

    private static void post(MatrixStack matrixStack, RenderGameOverlayEvent.ElementType type) {
        RenderSystem.record("overlay Post " + type);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(matrixStack, type));
    }
}
