/*
 * Stores a player's timeline period as its serialized name under one namespaced key in the
 * player's persistent data, and reads it back through TimelinePeriod.fromString.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.entity.player.PlayerEntity;

public final class TimelineState {
    private static final String KEY = "portalmodreloaded:timeline_period";

    private TimelineState() {
    }

    public static TimelinePeriod get(PlayerEntity player) {
        // Any stored value other than "future" reads as PAST.
        return TimelinePeriod.fromString(player.getPersistentData().func_74779_i(KEY));
    }

    public static void set(PlayerEntity player, TimelinePeriod period) {
        player.getPersistentData().func_74778_a(KEY, period.func_176610_l());
    }

    public static void copy(PlayerEntity oldPlayer, PlayerEntity newPlayer) {
        set(newPlayer, get(oldPlayer));
    }
}
