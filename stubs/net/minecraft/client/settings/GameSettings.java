// Stand-in for Minecraft 1.16.5's GameSettings: graphics quality, the pick-block binding (middle
// mouse) and the camera's point of view.
package net.minecraft.client.settings;

import net.minecraft.client.util.InputMappings;

public class GameSettings {
    public GraphicsFanciness field_238330_f_ = GraphicsFanciness.FANCY;
    public final KeyBinding field_74322_I = new KeyBinding(new InputMappings.Input(2));
    private PointOfView pointOfView = PointOfView.FIRST_PERSON;

    /** getPointOfView */
    public PointOfView func_243230_g() {
        return pointOfView;
    }

    public void setPointOfView(PointOfView pointOfView) {
        this.pointOfView = pointOfView;
    }
}
