// Stand-in for Minecraft 1.16.5's Container: an open inventory view whose changes are sent to the client.
package net.minecraft.inventory.container;

public abstract class Container {
    /** detectAndSendChanges: nothing to send, as the integrated client shares the stacks. */
    public void func_75142_b() {
    }
}
