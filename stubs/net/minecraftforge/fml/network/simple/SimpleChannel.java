// Stand-in for Forge's SimpleChannel: messages registered by id are really encoded into a
// PacketBuffer, decoded on the other side of the integrated connection and handed to their handler
// with a NetworkEvent.Context (sender set for client-to-server messages). A message registered with
// a direction is dropped when it travels the other way.
package net.minecraftforge.fml.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkDirection;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepts,
            Predicate<String> serverAccepts) {
        // The predicates are tested only against the channel's own version, at creation; Forge
        // tests them against the other side's version when connecting.
        if (!clientAccepts.test(version) || !serverAccepts.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** The registered message ids by class, for inspection. */
    public Map<Integer, Class<?>> registeredMessages() {
        Map<Integer, Class<?>> ids = new HashMap<>();
        byId.forEach((id, message) -> ids.put(id, message.type));
        return ids;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, PacketBuffer> encoder,
            Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, PacketBuffer> encoder,
            Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate message id " + id + " on " + name);
        Message<M> message = new Message<>(id, type, encoder, decoder, handler, direction);
        byId.put(id, message);
        byType.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayerEntity player : target.players()) {
            NetworkManager connection = player.connection;
            if (connection != null) {
                // The handler is called at once on the sending thread, while Forge sends the
                // packet over the connection and handles it on the receiver's network thread.
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, connection.clientThread());
            }
        }
    }

    public <M> void sendToServer(M message) {
        NetworkManager connection = Minecraft.func_71410_x().func_147114_u();
        if (connection == null) throw new IllegalStateException("Not connected to a server");
        ServerPlayerEntity sender = connection.player();
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, sender.field_71133_b);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection travel, ServerPlayerEntity sender,
            java.util.concurrent.Executor receivingThread) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        PacketBuffer buffer = new PacketBuffer();
        buffer.func_150787_b(registered.id);
        registered.encoder.accept(message, buffer);
        Message<M> received = (Message<M>) byId.get(buffer.func_150792_a());
        if (received.direction.isPresent() && received.direction.get() != travel) return;
        M decoded = received.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(travel, sender, receivingThread);
        received.handler.accept(decoded, () -> context);
    }

    private static final class Message<M> {
        final int id;
        final Class<M> type;
        final BiConsumer<M, PacketBuffer> encoder;
        final Function<PacketBuffer, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        Message(int id, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
                BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
            this.id = id;
            this.type = type;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }
    }
}
