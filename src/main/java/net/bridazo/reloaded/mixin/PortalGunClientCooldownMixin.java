/*
 * Gives the portal gun client a reservation check on its shadowed nextShot cooldown. A shot is
 * allowed only when the cooldown is zero or below, and reserving it sets the cooldown to 5.
 */
package net.bridazo.reloaded.mixin;

import net.bridazo.common.sorted.portalgun.PortalGunClient;
import net.bridazo.reloaded.client.PortalGunCooldownAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = PortalGunClient.class, remap = false)
public abstract class PortalGunClientCooldownMixin
        implements PortalGunCooldownAccess {

    @Shadow
    private long nextShot;

    @Override
    public boolean portalmodreloaded$tryReservePortalShot() {

        // Any positive value means a cooldown is still pending, so the reservation fails and
        // leaves the value unchanged.
        if (this.nextShot > 0L) {
            return false;
        }

        this.nextShot = 5L;
        return true;
    }
}
