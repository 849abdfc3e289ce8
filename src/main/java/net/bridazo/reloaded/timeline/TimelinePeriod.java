/*
 * Defines the two timeline periods, each with a lowercase serialized name used for block states
 * and stored player data.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.util.IStringSerializable;

public enum TimelinePeriod implements IStringSerializable {
    PAST("past"),
    FUTURE("future");

    private final String serializedName;

    TimelinePeriod(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String func_176610_l() {
        return serializedName;
    }

    public static TimelinePeriod fromString(String value) {
        // Anything other than exactly "future", including null, maps to PAST.
        return FUTURE.serializedName.equals(value) ? FUTURE : PAST;
    }

    public String getDisplayName() {
        // PAST is shown to players as "Present".
        return this == PAST ? "Present" : "Future";
    }
}
