// Stand-in for Forge's NetworkEvent.Context: who sent a message and where its work runs.
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.entity.player.ServerPlayerEntity;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayerEntity sender;
        private final Executor receivingThread;
        private boolean packetHandled;

        /**
         * The receiving executor comes from the caller here; Forge's Context picks the receiving
         * side's work queue itself.
         */
        public Context(NetworkDirection direction, @Nullable ServerPlayerEntity sender, Executor receivingThread) {
            this.direction = direction;
            this.sender = sender;
            this.receivingThread = receivingThread;
        }

        /** The player who sent a client-to-server message; null on the client. */
        @Nullable
        public ServerPlayerEntity getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            receivingThread.execute(() -> {
                runnable.run();
                done.complete(null);
            });
            return done;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
