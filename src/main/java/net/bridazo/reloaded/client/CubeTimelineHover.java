package net.bridazo.reloaded.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.reloaded.network.CubeTimelineLabelRequestPacket;
import net.bridazo.reloaded.network.ModNetwork;

/**
 * Hover label display for timeline cubes: the server is asked for the label of the entity under
 * the crosshair, and its answer is shown on the action bar.
 */
@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class CubeTimelineHover {

    private static int lastHoveredId = -1;
    private static int hoveredTicks;

    private CubeTimelineHover() {
    }

    /**
     * The crosshair target is within the request handler's 8-block reach. The same entity is asked
     * about again every 20 ticks, so a label that changes meanwhile is shown and stays up. Entities
     * other than timeline cubes get no answer.
     */
    @SubscribeEvent
    public static void requestLabel(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Object target = Minecraft.func_71410_x().field_71476_x;
        int hoveredId = target instanceof EntityRayTraceResult ? ((EntityRayTraceResult) target).func_216348_a().func_145782_y() : -1;
        hoveredTicks = hoveredId == lastHoveredId ? hoveredTicks + 1 : 0;
        lastHoveredId = hoveredId;
        if (hoveredId != -1 && hoveredTicks % 20 == 0) {
            ModNetwork.CHANNEL.sendToServer(new CubeTimelineLabelRequestPacket(hoveredId));
        }
    }

    public static void showLabel(String label) {
        if (Minecraft.func_71410_x().field_71439_g != null) {
            Minecraft.func_71410_x().field_71439_g.func_146105_b(new StringTextComponent(label), true);
        }
    }
}
