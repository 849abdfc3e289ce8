/*
 * Tells the client which portal end fired last and in which timeline period, packing both into
 * bytes plus a flag. handle records them in LastFiredPortalState and, when the flag is set, also
 * makes that period the client's current one.
 */
package net.bridazo.reloaded.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.PacketBuffer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.reloaded.client.LastFiredPortalState;
import net.bridazo.reloaded.timeline.TimelinePeriod;

/**
 * Server -> client: tells the client which portal end was last fired and during which
 * timeline period.
 *
 * Wire format:
 *   byte  periodByte    0 = PAST, 1 = FUTURE
 *   byte  endByte       0 = PRIMARY, 1 = SECONDARY, 2 = none
 *   bool  isCurrentPeriod  true -> also update currentPeriod field on client
 */
public final class LastFiredPortalPacket {

    /**
     * encode and decode both compare against these constants, so changing a value changes its
     * meaning on the wire for both sides at once.
     */
    private static final byte PERIOD_PAST   = 0;
    private static final byte PERIOD_FUTURE = 1;
    private static final byte END_PRIMARY   = 0;
    private static final byte END_SECONDARY = 1;
    private static final byte END_NONE      = 2;

    private final TimelinePeriod period;
    @Nullable
    private final PortalEnd end; // null = no portal end
    /**
     * Read only by handle, to decide whether to call setCurrentPeriod in addition to set.
     */
    private final boolean isCurrentPeriod;

    /** Convenience constructor: does not update the current-period field. */
    public LastFiredPortalPacket(TimelinePeriod period, @Nullable PortalEnd end) {
        this(period, end, false);
    }

    public LastFiredPortalPacket(TimelinePeriod period, @Nullable PortalEnd end, boolean isCurrentPeriod) {
        this.period          = period;
        this.end             = end;
        this.isCurrentPeriod = isCurrentPeriod;
    }

    public static void encode(LastFiredPortalPacket msg, PacketBuffer buf) {
        // Any period other than FUTURE is written as PAST.
        buf.writeByte(msg.period == TimelinePeriod.FUTURE ? PERIOD_FUTURE : PERIOD_PAST);
        if (msg.end == null) {
            buf.writeByte(END_NONE);
        } else {
            // A non-null end other than PRIMARY is written as SECONDARY.
            buf.writeByte(msg.end == PortalEnd.PRIMARY ? END_PRIMARY : END_SECONDARY);
        }
        buf.writeBoolean(msg.isCurrentPeriod);
    }

    public static LastFiredPortalPacket decode(PacketBuffer buf) {
        // Any byte other than 1 decodes as PAST, so a byte of 0 and a byte of 7 both give PAST.
        TimelinePeriod period = buf.readByte() == PERIOD_FUTURE ? TimelinePeriod.FUTURE : TimelinePeriod.PAST;
        byte endByte = buf.readByte();
        // Bytes 0 and 1 map to the two ends; 2, and any other value, gives null, the no-end case.
        PortalEnd end = endByte == END_PRIMARY   ? PortalEnd.PRIMARY
                      : endByte == END_SECONDARY ? PortalEnd.SECONDARY
                      : null;
        boolean isCurrentPeriod = buf.readBoolean();
        return new LastFiredPortalPacket(period, end, isCurrentPeriod);
    }

    /** Updates the client state inside a Dist.CLIENT lambda. */
    public static void handle(LastFiredPortalPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // set always runs first, so the last-fired entry is recorded whether or not the
            // current period changes.
            LastFiredPortalState.set(msg.period, msg.end);
            if (msg.isCurrentPeriod) {
                LastFiredPortalState.setCurrentPeriod(msg.period);
            }
        }));
        ctx.setPacketHandled(true);
    }
}
