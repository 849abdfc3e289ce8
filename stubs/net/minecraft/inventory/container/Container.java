// Stand-in for Minecraft 1.16.5's Container: an open inventory view whose changes are sent to the client.
package net.minecraft.inventory.container;

public abstract class Container {
    private int syncs;

    public void func_75142_b() {
        syncs++;
    }

    /** How many times the container was synchronised. */
    public int syncCount() {
        return syncs;
    }
}
