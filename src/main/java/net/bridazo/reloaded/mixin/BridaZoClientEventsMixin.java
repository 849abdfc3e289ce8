/*
 * Cancels the core client overlay handler for the crosshair element whenever the local player
 * holds a time portal gun in the main hand. Other overlay types, other held items and the case
 * with no player all fall through to the original handler unchanged.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.bridazo.core.event.ClientEvents;
import net.bridazo.reloaded.item.TimePortalGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientEvents.class, remap = false)
public abstract class BridaZoClientEventsMixin {

    @Inject(
            method = "onRenderOverlay",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void portalmodreloaded$hideBridaZoHudForTripleGun(RenderGameOverlayEvent.Post e,
            CallbackInfo ci) {

        // Only the crosshair pass is affected, so every other overlay element still reaches the
        // original handler.
        if (e.getType() != RenderGameOverlayEvent.ElementType.CROSSHAIRS) {
            return;
        }

        Minecraft minecraft = Minecraft.func_71410_x();
        // The client player is null before a world is joined, and this check avoids dereferencing
        // it.
        if (minecraft.field_71439_g == null) {
            return;
        }

        ItemStack stack = minecraft.field_71439_g.func_184614_ca();
        if (stack.func_77973_b() instanceof TimePortalGunItem) {
            ci.cancel();
        }
    }
}
