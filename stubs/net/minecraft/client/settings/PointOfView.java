// Stand-in for Minecraft 1.16.5's PointOfView: first or third person camera.
package net.minecraft.client.settings;

public enum PointOfView {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    /** isFirstPerson */
    public boolean func_243192_a() {
        return this == FIRST_PERSON;
    }
}
