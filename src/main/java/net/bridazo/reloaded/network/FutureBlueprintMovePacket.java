/*
 * Sends a one-step wrench shift of the future blueprint from client to server. handle checks that
 * the sender holds a wrench in either hand, then passes the direction and a step of 1 or -1 to
 * TimelineMarkerWrenchService.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Direction;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.timeline.TimelineMarkerWrenchService;

/** Client -> server: wrench shift of the future blueprint. */
public final class FutureBlueprintMovePacket {

    private final Direction direction;
    private final int amount;

    public FutureBlueprintMovePacket(Direction direction, int amount) {
        this.direction = direction;
        this.amount = amount;
    }

    public static void encode(FutureBlueprintMovePacket msg, PacketBuffer buf) {
        buf.writeByte(msg.direction.func_176745_a());
        // amount is written as a single byte, so only its low 8 bits cross the wire; 200, for
        // example, arrives as -56.
        buf.writeByte(msg.amount);
    }

    public static FutureBlueprintMovePacket decode(PacketBuffer buf) {
        return new FutureBlueprintMovePacket(
                Direction.func_82600_a(buf.readByte()),
                buf.readByte());
    }

    public static void handle(FutureBlueprintMovePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayerEntity player = ctx.getSender();
            if (player == null) {
                return;
            }
            // The request is dropped unless a wrench is in the main hand or the off hand.
            if (!(player.func_184614_ca().func_77973_b() instanceof WrenchItem)
                    && !(player.func_184592_cb().func_77973_b() instanceof WrenchItem)) {
                return;
            }
            // Only the sign of amount survives: any positive value becomes 1, and zero or any
            // negative value becomes -1.
            TimelineMarkerWrenchService.moveFutureBlueprint(player, msg.direction,
                    msg.amount > 0 ? 1 : -1);
        });
        ctx.setPacketHandled(true);
    }
}
