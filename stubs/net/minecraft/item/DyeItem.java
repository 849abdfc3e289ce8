// Stand-in for Minecraft 1.16.5's DyeItem.
package net.minecraft.item;

import java.util.EnumMap;
import java.util.Map;

/**
 * No sheep dyeing here, unlike the game.
 */
public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor color;

    public DyeItem(DyeColor color, Item.Properties properties) {
        super(properties);
        this.color = color;
        BY_COLOR.put(color, this);
    }

    public DyeColor func_195962_g() {
        return color;
    }
}
