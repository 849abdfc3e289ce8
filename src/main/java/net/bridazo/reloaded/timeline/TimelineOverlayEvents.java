/*
 * When a ServerPlayerEntity logs in, sends that player's timeline overlay through ModNetwork, then
 * syncs the time portal permission and the time portal visuals, in that order. Other player types
 * are skipped.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.reloaded.network.ModNetwork;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimelineOverlayEvents {
    /**
     * Holds only static event handlers and is never instantiated.
     */
    private TimelineOverlayEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            ModNetwork.sendTimelineOverlay((ServerPlayerEntity) event.getPlayer());
            TimeGateFieldBlock.syncTimePortalPermission((ServerPlayerEntity) event.getPlayer());
            TimePortalService.syncTimePortalVisuals((ServerPlayerEntity) event.getPlayer());
        }
    }
}
