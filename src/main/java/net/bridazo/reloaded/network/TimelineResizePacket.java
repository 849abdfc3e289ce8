/*
 * Client request to move one face of a timeline region by one step, checked and applied on the
 * server. The packet holds a position, a face and an amount; encode writes the position and then
 * two bytes, and decode reads them back in that order. handle queues work that ignores the request
 * unless the sender has a WrenchItem in either of the two stacks it checks, then forwards only the
 * sign of amount to TimelineLinkService.resizeRegionBoundary.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.reloaded.timeline.TimelineLinkService;

public final class TimelineResizePacket {
    private final BlockPos pos;
    private final Direction face;
    private final int amount;

    public TimelineResizePacket(BlockPos pos, Direction face, int amount) {
        this.pos = pos;
        this.face = face;
        this.amount = amount;
    }

    public static void encode(TimelineResizePacket packet, PacketBuffer buffer) {
        buffer.func_179255_a(packet.pos);
        buffer.writeByte(packet.face.func_176745_a());
        // Only one byte of amount is written, so values outside -128 to 127 wrap: 200 is read back
        // as -56.
        buffer.writeByte(packet.amount);
    }

    public static TimelineResizePacket decode(PacketBuffer buffer) {
        return new TimelineResizePacket(buffer.func_179259_c(),
            Direction.func_82600_a(buffer.readByte()),
            buffer.readByte());
    }

    public static void handle(TimelineResizePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayerEntity player = context.getSender();
            // && binds tighter than ||, so handling stops when there is no sending player, or when
            // neither checked stack holds a WrenchItem.
            if(player == null
                    || !(player.func_184614_ca().func_77973_b() instanceof WrenchItem)
                        && !(player.func_184592_cb().func_77973_b() instanceof WrenchItem)) {
                return;
            }
            // Only the sign is passed on: amount 5 is sent as 1, the same as amount 1, while 0 and
            // every negative value are sent as -1.
            TimelineLinkService.resizeRegionBoundary(player.func_71121_q(), packet.pos,
                packet.face, packet.amount > 0 ? 1 : -1, player);
        });
        context.setPacketHandled(true);
    }
}
