/*
 * Carries a snapshot of timeline links and drafts from TimelineData to the client overlay. The
 * public constructor copies up to MAX_LINKS links and, separately, up to MAX_LINKS drafts into
 * small holders with final fields. encode writes a count and then each entry's fields, and decode
 * reads them back in the same order through the private constructor. handle queues work that, on
 * the client dist only, passes both lists to TimelineOverlayRenderer.replaceTimelineLayout.
 */
package net.bridazo.reloaded.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.PacketBuffer;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.network.NetworkEvent;
import net.bridazo.reloaded.client.TimelineOverlayRenderer;
import net.bridazo.reloaded.timeline.TimelineData;
import net.bridazo.reloaded.timeline.TimelinePeriod;

public final class TimelineOverlayPacket {
    /**
     * The limit applies to links and drafts separately, both when the packet is built from
     * TimelineData and when it is decoded, so at most 64 of each are ever held.
     */
    private static final int MAX_LINKS = 64;

    private final List<LinkBounds> links;
    private final List<DraftBounds> drafts;

    public TimelineOverlayPacket(TimelineData data) {
        this.links = new ArrayList<>();
        this.drafts = new ArrayList<>();
        for(TimelineData.TimelineLink link : data.getLinks()) {
            // Once 64 links are held, the loop stops and any later links in data are left out of
            // the packet.
            if(this.links.size() >= MAX_LINKS) break;
            this.links.add(new LinkBounds(link.pastMin, link.pastMax, link.futureMin, link.futureMax));
        }
        for(TimelineData.TimelineDraft draft : data.getDrafts()) {
            if(this.drafts.size() >= MAX_LINKS) break;
            // present is true only for PAST drafts; a draft of any other period is sent as false.
            this.drafts.add(new DraftBounds(draft.min, draft.max, draft.period == TimelinePeriod.PAST));
        }
    }

    /**
     * Used only by decode; the given lists are kept as they are, without copying.
     */
    private TimelineOverlayPacket(List<LinkBounds> links, List<DraftBounds> drafts) {
        this.links = links;
        this.drafts = drafts;
    }

    /**
     * The layout must match decode field for field: link count, then past min, past max, future
     * min and future max per link, then draft count, then min, max and the flag per draft. With
     * two links and one draft that is a count, eight positions, a count, two positions and one
     * boolean.
     */
    public static void encode(TimelineOverlayPacket packet, PacketBuffer buffer) {
        buffer.func_150787_b(packet.links.size());
        for(LinkBounds link : packet.links) {
            buffer.func_179255_a(link.pastMin);
            buffer.func_179255_a(link.pastMax);
            buffer.func_179255_a(link.futureMin);
            buffer.func_179255_a(link.futureMax);
        }
        buffer.func_150787_b(packet.drafts.size());
        for(DraftBounds draft : packet.drafts) {
            buffer.func_179255_a(draft.min);
            buffer.func_179255_a(draft.max);
            buffer.writeBoolean(draft.present);
        }
    }

    public static TimelineOverlayPacket decode(PacketBuffer buffer) {
        // The count read is clamped to 64, matching the cap used when the packet is built.
        int linkCount = Math.min(buffer.func_150792_a(), MAX_LINKS);
        List<LinkBounds> links = new ArrayList<>();
        for(int index = 0; index < linkCount; index++) {
            // Java evaluates arguments left to right, so the four reads fill pastMin, pastMax,
            // futureMin and futureMax in the order encode wrote them.
            links.add(new LinkBounds(
                buffer.func_179259_c(),
                buffer.func_179259_c(),
                buffer.func_179259_c(),
                buffer.func_179259_c()));
        }
        int draftCount = Math.min(buffer.func_150792_a(), MAX_LINKS);
        List<DraftBounds> drafts = new ArrayList<>();
        for(int index = 0; index < draftCount; index++) {
            drafts.add(new DraftBounds(
                buffer.func_179259_c(),
                buffer.func_179259_c(),
                buffer.readBoolean()));
        }
        return new TimelineOverlayPacket(links, drafts);
    }

    public static void handle(TimelineOverlayPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The renderer call sits inside a double supplier so DistExecutor only runs it on the
        // client dist, and on a server dist nothing happens; queueing moves the layout replacement
        // off the network thread.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> TimelineOverlayRenderer.replaceTimelineLayout(packet.links, packet.drafts)));
        // Marks the packet handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }

    /**
     * One link as two position pairs, one for the past region and one for the future region.
     */
    public static final class LinkBounds {
        public final BlockPos pastMin, pastMax, futureMin, futureMax;

        private LinkBounds(BlockPos pastMin, BlockPos pastMax, BlockPos futureMin, BlockPos futureMax) {
            this.pastMin = pastMin;
            this.pastMax = pastMax;
            this.futureMin = futureMin;
            this.futureMax = futureMax;
        }
    }

    /**
     * One draft's pair of positions and whether its period was PAST.
     */
    public static final class DraftBounds {
        public final BlockPos min, max;
        public final boolean present;

        private DraftBounds(BlockPos min, BlockPos max, boolean present) {
            this.min = min;
            this.max = max;
            this.present = present;
        }
    }
}
