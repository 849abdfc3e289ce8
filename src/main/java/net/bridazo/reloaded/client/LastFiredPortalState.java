/*
 * Keeps static client state: the portal end last fired in each timeline period and the current
 * period. The crosshair renderer reads the two together to place its last-shot dot.
 */
package net.bridazo.reloaded.client;

import javax.annotation.Nullable;

import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.reloaded.timeline.TimelinePeriod;

public final class LastFiredPortalState {

    @Nullable
    private static PortalEnd lastFiredInPast = null;

    @Nullable
    private static PortalEnd lastFiredInFuture = null;

    private static TimelinePeriod currentPeriod = TimelinePeriod.PAST;

    private LastFiredPortalState() {
    }

    public static void set(TimelinePeriod period, @Nullable PortalEnd paintedEnd) {
        // Any period other than FUTURE, null included, goes to the past slot, matching get.
        if (period == TimelinePeriod.FUTURE) {
            lastFiredInFuture = paintedEnd;
        } else {
            lastFiredInPast = paintedEnd;
        }
    }

    @Nullable
    public static PortalEnd get(TimelinePeriod period) {
        return period == TimelinePeriod.FUTURE ? lastFiredInFuture : lastFiredInPast;
    }

    public static void setCurrentPeriod(TimelinePeriod period) {
        currentPeriod = period;
    }

    public static TimelinePeriod getCurrentPeriod() {
        return currentPeriod;
    }

    /**
     * Restores the initial state: no end recorded in either period, and PAST as the current
     * period.
     */
    public static void reset() {
        lastFiredInPast = null;
        lastFiredInFuture = null;
        currentPeriod = TimelinePeriod.PAST;
    }
}
