// Stand-in for the base mod's IndicatorInfo: what a device's indicator spots hold.
package net.bridazo.common.sorted.antline.indicator;

public class IndicatorInfo {
    public final boolean hasIndicators;
    public final boolean allIndicatorsActivated;

    public IndicatorInfo(boolean hasIndicators, boolean allIndicatorsActivated) {
        this.hasIndicators = hasIndicators;
        this.allIndicatorsActivated = allIndicatorsActivated;
    }
}
