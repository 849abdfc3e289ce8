// Stand-in for Minecraft 1.16.5's ClientPlayerEntity: the client's copy of its own player.
package net.minecraft.client.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.text.ITextComponent;

public class ClientPlayerEntity extends PlayerEntity {
    public ClientPlayerEntity(ClientWorld world, String name) {
        super(world, name);
    }

    /** sendStatusMessage: shown on this client's action bar or in its chat. */
    @Override
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        Minecraft.func_71410_x().chat.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
