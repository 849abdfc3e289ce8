/*
 * Freezes the local player's movement for a number of client ticks and can also hold their view
 * still. lockFor starts the countdown, and the input handler clears movement input on each input
 * update while the countdown runs. The END-phase tick handler re-applies the captured rotation
 * when head look is not allowed, then counts down by one.
 */
package net.bridazo.reloaded.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.util.MovementInput;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT)
public final class PlayerLockState {

    private static int ticksRemaining;
    private static boolean allowHeadMovement = true;
    private static boolean hasLockedRotation;
    private static float lockedYaw;
    private static float lockedPitch;

    private PlayerLockState() {
    }

    public static void lockFor(int durationTicks, boolean allowHeadLook) {
        // Negative durations become 0, which leaves the player unlocked.
        ticksRemaining = Math.max(0, durationTicks);
        allowHeadMovement = allowHeadLook;
        // Clearing the flag forces a fresh capture; if no player exists yet, the capture is
        // retried on the first locked tick.
        hasLockedRotation = false;
        captureRotation();
    }

    private static boolean isLocked() {
        return ticksRemaining > 0;
    }

    @SubscribeEvent
    public static void suppressMovement(InputUpdateEvent event) {
        if (!isLocked() || !(event.getPlayer() instanceof ClientPlayerEntity)) {
            return;
        }

        MovementInput movementInput = event.getMovementInput();
        // Both float inputs are zeroed and all six boolean flags are cleared.
        movementInput.field_192832_b = 0.0F;
        movementInput.field_78902_a = 0.0F;
        movementInput.field_187255_c = false;
        movementInput.field_187256_d = false;
        movementInput.field_187257_e = false;
        movementInput.field_187258_f = false;
        movementInput.field_78901_c = false;
        movementInput.field_228350_h_ = false;
    }

    @SubscribeEvent
    public static void keepHeadLocked(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !isLocked()) {
            return;
        }

        if (!allowHeadMovement) {
            // captureRotation does nothing once a rotation is held, so this call only matters for
            // a lock started before the player existed.
            captureRotation();
            applyLockedRotation();
        }

        ticksRemaining--;
        // lockFor(40, false) holds for 40 END ticks; on the 40th decrement the count reaches 0 and
        // the captured rotation is dropped, so the next lock captures again.
        if (ticksRemaining == 0) {
            hasLockedRotation = false;
        }
    }

    private static void captureRotation() {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (hasLockedRotation || minecraft.field_71439_g == null) {
            return;
        }

        ClientPlayerEntity player = minecraft.field_71439_g;
        lockedYaw = player.field_70177_z;
        lockedPitch = player.field_70125_A;
        hasLockedRotation = true;
    }

    private static void applyLockedRotation() {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71439_g == null || !hasLockedRotation) {
            return;
        }

        ClientPlayerEntity player = minecraft.field_71439_g;
        // lockedYaw is written to four fields and lockedPitch to two.
        player.field_70177_z = lockedYaw;
        player.field_70126_B = lockedYaw;
        player.field_70759_as = lockedYaw;
        player.field_70758_at = lockedYaw;
        player.field_70125_A = lockedPitch;
        player.field_70127_C = lockedPitch;
    }
}
