// Stand-in for Minecraft 1.16.5's NetworkManager: the integrated connection between the client and
// its player on the server. Work for the client runs on the client's task queue.
package net.minecraft.network;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.ITextComponent;

public class NetworkManager {
    private final Executor clientThread;
    private final BiConsumer<ITextComponent, Boolean> chat;
    private ServerPlayerEntity player;

    public NetworkManager(Executor clientThread, BiConsumer<ITextComponent, Boolean> chat) {
        this.clientThread = clientThread;
        this.chat = chat;
    }

    public ServerPlayerEntity player() {
        return player;
    }

    public void setPlayer(ServerPlayerEntity player) {
        this.player = player;
        player.connection = this;
    }

    public Executor clientThread() {
        return clientThread;
    }

    /** A chat or action bar message for the client. */
    public void sendChat(ITextComponent message, boolean actionBar) {
        clientThread.execute(() -> chat.accept(message, actionBar));
    }
}
