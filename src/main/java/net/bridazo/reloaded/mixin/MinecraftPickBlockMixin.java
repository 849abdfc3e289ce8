/*
 * Cancels the client's pick-block action before it runs, but only when the player holds a time
 * portal gun in the main hand and the pick-block key is bound to input value 2. Any other binding,
 * any other item, or a missing player lets the original pick-block run.
 */
package net.bridazo.reloaded.mixin;

import net.minecraft.client.Minecraft;
import net.bridazo.reloaded.item.TimePortalGunItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftPickBlockMixin {

    @Inject(
            method = "func_147112_ai",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void portalmodreloaded$keepTripleGunSelected(CallbackInfo ci) {

        final Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null) {
            return;
        }
        if (!(minecraft.field_71439_g.func_184614_ca().func_77973_b()
                instanceof TimePortalGunItem)) {
            return;
        }
        // Compares the numeric value of the input mapped to pick-block, so rebinding that action
        // to another input stops the cancellation.
        if (minecraft.field_71474_y.field_74322_I.getKey().func_197937_c() != 2) {
            return;
        }
        ci.cancel();
    }
}
