// Stand-in for the base mod's ClientEvents: the base mod's client handlers (portal gun input, its
// cooldown and crosshair, and the portals' world pass).
package net.bridazo.core.event;

import net.bridazo.common.sorted.portal.ClientPortalManager;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalRenderer;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.common.sorted.portalgun.PortalGunClient;
import net.bridazo.common.sorted.portalgun.PortalGunCrosshairRenderer;
import net.bridazo.core.BridaZo;
import net.minecraft.client.Minecraft;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = BridaZo.MOD_ID, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    /** True when the player holds a portal gun in the main hand and no screen is open. */
    private static boolean holdingGun() {
        Minecraft minecraft = Minecraft.func_71410_x();
        return minecraft.field_71439_g != null && minecraft.field_71462_r == null
                && minecraft.field_71439_g.func_184614_ca().func_77973_b() instanceof PortalGun;
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        if (event.getType() == RenderGameOverlayEvent.ElementType.CROSSHAIRS && holdingGun()) {
            PortalGunCrosshairRenderer.render(event.getMatrixStack());
        }
    }

    /** Left press fires the primary end, right press the secondary. */
    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseInputEvent event) {
        if (event.getAction() != GLFW.GLFW_PRESS || !holdingGun()) return;
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            PortalGunClient.getInstance().shoot(PortalEnd.PRIMARY);
        } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            PortalGunClient.getInstance().shoot(PortalEnd.SECONDARY);
        }
    }

    /** The gun's clicks fire portals, so they neither attack nor use. */
    @SubscribeEvent
    public static void onClickInput(InputEvent.ClickInputEvent event) {
        if (!event.isPickBlock() && holdingGun()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        PortalGunClient.getInstance().tick();
        ClientPortalManager.getInstance().tick();
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderWorldLastEvent event) {
        Matrix4f identity = new Matrix4f();
        for (PortalEntity portal : ClientPortalManager.getInstance().getPortals()) {
            PortalRenderer.getInstance().renderBorder(portal, identity, identity, identity);
        }
    }
}
