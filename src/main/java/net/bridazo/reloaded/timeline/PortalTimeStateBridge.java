/*
 * Keeps a portal gun's portals separate for each timeline period: every gun stack stores a past
 * and a future gun UUID in its NBT, and the UUID the gun fires with is switched to match the
 * holder's period. When a player arrives through a timeline link, past portals inside the link's
 * past region are copied to mapped positions as a future pair owned by the future UUID. A copy is
 * redone only when the recorded source entities change. A per-world sync repeats this for every
 * player and broadcasts settled future pairs after a short delay. It also records which end was
 * fired last in player persistent data, for the client's dots.
 */
package net.bridazo.reloaded.timeline;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.network.PacketDistributor;
import net.bridazo.common.sorted.portal.PartialPortalPair;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPair;
import net.bridazo.common.sorted.portal.SPortalPairPacket;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.core.init.PacketInit;
import net.bridazo.reloaded.network.ModNetwork;

public final class PortalTimeStateBridge {
    private static final String BRIDAZO_GUN_UUID = "gunUUID";
    private static final String PAST_GUN_UUID = "portalmodreloaded:present_gun_uuid";
    private static final String FUTURE_GUN_UUID = "portalmodreloaded:future_gun_uuid";
    private static final String FUTURE_SNAPSHOT_CREATED = "portalmodreloaded:future_portal_snapshot_created";
    private static final String PAST_PRIMARY_SOURCE = "portalmodreloaded:present_primary_source";
    private static final String PAST_SECONDARY_SOURCE = "portalmodreloaded:present_secondary_source";
    /**
     * Keyed by future gun UUID; holds the last pair signature seen, so that a change can restart
     * the refresh countdown.
     */
    private static final Map<UUID, String> LAST_FUTURE_PAIR_SIGNATURES = new HashMap<UUID, String>();
    /**
     * Holds the world game time at or after which a pending broadcast may be sent; an entry stays
     * until the pair is full and has been sent.
     */
    private static final Map<UUID, Long> FUTURE_PAIR_REFRESH_TICKS = new HashMap<UUID, Long>();

    private static final long FUTURE_PAIR_REFRESH_DELAY = 5L;

    /**
     * The destination's link lets past portals be copied into the future before the gun switches
     * to its future UUID.
     */
    public static void activate(ServerPlayerEntity player, TimelineData.TimelineLocation destination) {
        switchInventory(player, player.func_71121_q(), destination.period, destination.link);
    }

    /**
     * Passes no link, so it only realigns each gun's active UUID with the player's current period
     * and never copies portals.
     */
    public static void maintainPlayerInventory(ServerPlayerEntity player) {
        switchInventory(player, player.func_71121_q(), TimelineState.get(player), null);
    }

    /**
     * Scans the main and offhand slots of every player in this world.
     */
    public static void syncAllPastPortalPairs(ServerWorld world) {
        for (ServerPlayerEntity player : world.func_217369_A()) {
            syncInventory(world, player, player.field_71071_by.field_70462_a, TimelineState.get(player));
            syncInventory(world, player, player.field_71071_by.field_184439_c, TimelineState.get(player));
        }
    }

    private static void syncInventory(ServerWorld world, ServerPlayerEntity player, Iterable<ItemStack> inventory, TimelinePeriod period) {
        for (ItemStack stack : inventory) {
            if (stack.func_190926_b() || !(stack.func_77973_b() instanceof PortalGun)) {
                continue;
            }
            CompoundNBT tag = stack.func_196082_o();
            // The past UUID is resolved first because creating the future UUID compares the gun's
            // active UUID against it.
            UUID pastUuid = getOrCreatePastUuid(stack, tag, period);
            UUID futureUuid = getOrCreateFutureUuid(stack, tag, period, pastUuid);
            syncPastPairToFuture(world, player, pastUuid, futureUuid, tag);
            // Future last-fired state is tracked here after the copy; the past pair's state is
            // tracked inside syncPastPairToFuture.
            syncLastFiredPortal(player, futureUuid, TimelinePeriod.FUTURE);
            queueOrSendFuturePairRefresh(world, futureUuid);
        }
    }

    // A changed pair is broadcast only after it has stayed unchanged for the delay and both ends exist.
    private static void queueOrSendFuturePairRefresh(ServerWorld world, UUID futureUuid) {
        PortalManager manager = PortalManager.getInstance();
        PortalPair pair = manager.getPair(futureUuid);
        String signature = pairSignature(pair);
        // put returns the old signature, so the first call for a gun, with a null previous, also
        // starts a countdown. Example: the signature changes at game time 100, so the refresh is
        // due at 105; calls at 101 to 104 return, and the first call at 105 or later sends if both
        // ends exist.
        String previous = LAST_FUTURE_PAIR_SIGNATURES.put(futureUuid, signature);
        if (!signature.equals(previous)) {
            FUTURE_PAIR_REFRESH_TICKS.put(futureUuid, world.func_82737_E() + FUTURE_PAIR_REFRESH_DELAY);
        }
        Long refreshAt = FUTURE_PAIR_REFRESH_TICKS.get(futureUuid);
        if (refreshAt == null || world.func_82737_E() < refreshAt) {
            return;
        }
        // An incomplete pair keeps its pending tick, so it is sent on the first call after it
        // becomes full.
        if (!isFull(pair)) {
            return;
        }
        // Sent to every connected client, not just this world's players; clearing the entry stops
        // resends until the signature changes again.
        PacketInit.INSTANCE.send(PacketDistributor.ALL.noArg(), new SPortalPairPacket(futureUuid, new PartialPortalPair(pair)));
        FUTURE_PAIR_REFRESH_TICKS.remove(futureUuid);
    }

    private static boolean isFull(@Nullable PortalPair pair) {
        return pair != null && pair.has(PortalEnd.PRIMARY) && pair.has(PortalEnd.SECONDARY);
    }

    /**
     * Built from both ends' entity UUIDs, for example "<primary uuid>:-" when only the primary
     * exists, so a replaced portal entity changes the signature even at the same spot.
     */
    private static String pairSignature(@Nullable PortalPair pair) {
        if (pair == null) {
            return "empty";
        }
        return portalSignature(pair.get(PortalEnd.PRIMARY)) + ":" + portalSignature(pair.get(PortalEnd.SECONDARY));
    }

    private static String portalSignature(@Nullable PortalEntity portal) {
        return portal == null ? "-" : portal.func_110124_au().toString();
    }

    private static void switchInventory(ServerPlayerEntity player, ServerWorld world, TimelinePeriod period, @Nullable TimelineData.TimelineLink arrivalLink) {
        boolean changed = switchInventorySection(player, world, player.field_71071_by.field_70462_a, period, arrivalLink);
        // The compound assignment still makes the call when changed is already true, so the
        // offhand is always switched as well.
        changed |= switchInventorySection(player, world, player.field_71071_by.field_184439_c, period, arrivalLink);
        if (changed) {
            // Resends the inventory container's changes only when some gun's active UUID was
            // actually rewritten.
            player.field_71069_bz.func_75142_b();
        }
        if (arrivalLink != null) {
            // Only arrivals through a link resend both periods' last-fired dots.
            resyncLastFiredDots(player);
        }
    }

    private static boolean switchInventorySection(ServerPlayerEntity player, ServerWorld world, Iterable<ItemStack> inventory, TimelinePeriod period, @Nullable TimelineData.TimelineLink arrivalLink) {
        boolean changed = false;
        for (ItemStack stack : inventory) {
            if (stack.func_190926_b() || !(stack.func_77973_b() instanceof PortalGun)) {
                continue;
            }
            CompoundNBT tag = stack.func_196082_o();
            UUID pastUuid = getOrCreatePastUuid(stack, tag, period);
            UUID futureUuid = getOrCreateFutureUuid(stack, tag, period, pastUuid);
            // In the future the gun fires with its future UUID; in any other period it fires with
            // its past UUID.
            if (period == TimelinePeriod.FUTURE) {
                if (arrivalLink != null) {
                    syncPastPairToFuture(world, player, pastUuid, futureUuid, tag, arrivalLink);
                }
                changed |= putActiveUuid(tag, futureUuid);
            } else {
                changed |= putActiveUuid(tag, pastUuid);
            }
        }
        return changed;
    }

    private static UUID getOrCreatePastUuid(ItemStack stack, CompoundNBT tag, TimelinePeriod period) {
        if (tag.func_186855_b(PAST_GUN_UUID)) {
            return tag.func_186857_a(PAST_GUN_UUID);
        }
        Optional<UUID> active = PortalGun.getUUID(stack);
        // Once stored, the past UUID never changes. Example: a gun with active UUID A first seen
        // in the past keeps A as its past UUID, so its open portals stay the past pair; first seen
        // in the future, it gets a fresh past UUID.
        UUID pastUuid = period == TimelinePeriod.PAST ? active.orElseGet(UUID::randomUUID) : UUID.randomUUID();
        tag.func_186854_a(PAST_GUN_UUID, pastUuid);
        return pastUuid;
    }

    private static UUID getOrCreateFutureUuid(ItemStack stack, CompoundNBT tag, TimelinePeriod period, UUID pastUuid) {
        if (!tag.func_186855_b(FUTURE_GUN_UUID)) {
            Optional<UUID> active = PortalGun.getUUID(stack);
            // Continuing in the future: the past UUID becomes a fresh R, A differs from R, so A
            // becomes the future UUID and the open portals stay with the future. An active UUID
            // equal to pastUuid is refused, so the two periods never share one pair.
            UUID futureUuid = period == TimelinePeriod.FUTURE && active.isPresent() && !active.get().equals(pastUuid)
                    ? active.get() : UUID.randomUUID();
            tag.func_186854_a(FUTURE_GUN_UUID, futureUuid);
        }
        return tag.func_186857_a(FUTURE_GUN_UUID);
    }

    /**
     * Returns true only when the tag was written, so callers skip the inventory resend when
     * nothing changed.
     */
    private static boolean putActiveUuid(CompoundNBT tag, UUID desiredUuid) {
        if (tag.func_186855_b(BRIDAZO_GUN_UUID) && desiredUuid.equals(tag.func_186857_a(BRIDAZO_GUN_UUID))) {
            return false;
        }
        tag.func_186854_a(BRIDAZO_GUN_UUID, desiredUuid);
        return true;
    }

    private static void syncPastPairToFuture(ServerWorld world, ServerPlayerEntity player, UUID pastUuid, UUID futureUuid, CompoundNBT tag) {
        PortalManager manager = PortalManager.getInstance();
        PortalEntity pastPrimary = manager.get(pastUuid, PortalEnd.PRIMARY);
        PortalEntity pastSecondary = manager.get(pastUuid, PortalEnd.SECONDARY);
        // When both past ends are gone after a copy was made, the future copy is removed and the
        // snapshot state reset; the flag check keeps an uncopied future pair from being cleared on
        // every sync.
        if (pastPrimary == null && pastSecondary == null && tag.func_74767_n(FUTURE_SNAPSHOT_CREATED)) {
            removeFuturePair(world, manager, futureUuid);
            recordSource(tag, PAST_PRIMARY_SOURCE, null);
            recordSource(tag, PAST_SECONDARY_SOURCE, null);
            tag.func_74757_a(FUTURE_SNAPSHOT_CREATED, false);
            return;
        }
        // The primary's link wins; the secondary's is used only when the primary is absent or lies
        // in no past link.
        TimelineData.TimelineLink link = findPastLink(world, pastPrimary, pastSecondary);
        if (link != null) {
            syncPastPairToFuture(world, player, pastUuid, futureUuid, tag, link);
        }
        // Runs even when no link was found, so past last-fired tracking continues for portals
        // outside any link.
        syncLastFiredPortal(player, pastUuid, TimelinePeriod.PAST);
    }

    private static void syncPastPairToFuture(ServerWorld world, ServerPlayerEntity player, UUID pastUuid, UUID futureUuid, CompoundNBT tag, TimelineData.TimelineLink link) {
        PortalManager manager = PortalManager.getInstance();
        PortalEntity pastPrimary = manager.get(pastUuid, PortalEnd.PRIMARY);
        PortalEntity pastSecondary = manager.get(pastUuid, PortalEnd.SECONDARY);
        // Nothing is copied unless at least one existing past end lies in this link's past region.
        boolean shouldCopy = pastPrimary != null && link.containsPast(pastPrimary.func_233580_cy_())
            || pastSecondary != null && link.containsPast(pastSecondary.func_233580_cy_());
        if (!shouldCopy) {
            return;
        }
        // Skips when a snapshot exists and both recorded source entity UUIDs still match, an
        // absent end matching an absent key; any replaced or removed end forces a full recopy.
        if (tag.func_74767_n(FUTURE_SNAPSHOT_CREATED)
                && sameSource(tag, PAST_PRIMARY_SOURCE, pastPrimary)
                && sameSource(tag, PAST_SECONDARY_SOURCE, pastSecondary)) {
            return;
        }
        // The old future pair is cleared first, so a future end whose source is gone does not
        // linger.
        removeFuturePair(world, manager, futureUuid);
        copyPortal(world, manager, pastPrimary, futureUuid, link);
        copyPortal(world, manager, pastSecondary, futureUuid, link);
        // Sources are recorded even for an end that copyPortal skipped for lying outside the link,
        // so the skip check holds until that end changes.
        recordSource(tag, PAST_PRIMARY_SOURCE, pastPrimary);
        recordSource(tag, PAST_SECONDARY_SOURCE, pastSecondary);
        tag.func_74757_a(FUTURE_SNAPSHOT_CREATED, true);
    }

    @Nullable
    private static TimelineData.TimelineLink findPastLink(ServerWorld world, @Nullable PortalEntity primary, @Nullable PortalEntity secondary) {
        TimelineData timeline = TimelineData.get(world);
        if (primary != null) {
            TimelineData.TimelineLink link = timeline.findPastLinkContaining(primary.func_233580_cy_(), 0);
            if (link != null) {
                return link;
            }
        }
        if (secondary != null) {
            return timeline.findPastLinkContaining(secondary.func_233580_cy_(), 0);
        }
        return null;
    }

    private static boolean sameSource(CompoundNBT tag, String key, @Nullable PortalEntity portal) {
        // A null portal matches only a missing key; a live portal matches only an equal stored
        // entity UUID.
        return portal == null ? !tag.func_186855_b(key) : tag.func_186855_b(key) && portal.func_110124_au().equals(tag.func_186857_a(key));
    }

    private static void recordSource(CompoundNBT tag, String key, @Nullable PortalEntity portal) {
        if (portal == null) {
            tag.func_82580_o(key);
        } else {
            tag.func_186854_a(key, portal.func_110124_au());
        }
    }

    private static void removeFuturePair(ServerWorld world, PortalManager manager, UUID futureUuid) {
        // Pairs that TimelineData marks as time portal pairs are never removed here.
        if (TimelineData.get(world).isTimePortalPair(futureUuid)) {
            return;
        }
        removePortal(manager, futureUuid, PortalEnd.PRIMARY);
        removePortal(manager, futureUuid, PortalEnd.SECONDARY);
    }

    private static void removePortal(PortalManager manager, UUID gunUuid, PortalEnd end) {
        PortalEntity portal = manager.get(gunUuid, end);
        if (portal != null) {
            // Unregistered from the manager before the entity itself is removed.
            manager.remove(gunUuid, portal);
            portal.func_70106_y();
        }
    }

    private static void copyPortal(ServerWorld world, PortalManager manager, @Nullable PortalEntity source, UUID futureUuid, TimelineData.TimelineLink link) {
        if (source == null || !link.containsPast(source.func_233580_cy_())) {
            return;
        }
        CompoundNBT saved = new CompoundNBT();
        // A failed save leaves this end uncopied.
        if (!source.saveGlobal(saved)) {
            return;
        }
        // Dropping the saved UUID keeps the source's entity UUID off the copy, so both can exist
        // in the world at once.
        saved.func_82580_o("UUID");
        PortalEntity copied = new PortalEntity(world);
        copied.func_70020_e(saved);
        BlockPos mappedPosition = link.mapPastToFuture(source.func_233580_cy_());
        // Keeps the source's offset within its block. Example: a source at x 10.5 in block 10,
        // with the mapped block at 110, lands at x 110.5; y and z work the same way.
        copied.func_70107_b(
            mappedPosition.func_177958_n() + (source.func_226277_ct_() - source.func_233580_cy_().func_177958_n()),
            mappedPosition.func_177956_o() + (source.func_226278_cu_() - source.func_233580_cy_().func_177956_o()),
            mappedPosition.func_177952_p() + (source.func_226281_cx_() - source.func_233580_cy_().func_177952_p())
        );
        // Set after loading, so the copy belongs to the future gun whatever gun the saved data
        // named.
        copied.setGunUUID(futureUuid);
        world.func_217376_c(copied);
        // Registered under the end read back from the saved data, so a primary stays primary.
        manager.put(futureUuid, copied.getEnd(), copied);
    }

    private PortalTimeStateBridge() {
    }

    private static final String LAST_FIRED_PAST = "portalmodreloaded:last_fired_past";
    private static final String LAST_FIRED_FUTURE = "portalmodreloaded:last_fired_future";

    static void syncLastFiredPortal(ServerPlayerEntity player, UUID gunUuid, TimelinePeriod period) {
        PortalManager manager = PortalManager.getInstance();
        PortalEntity primary = manager.get(gunUuid, PortalEnd.PRIMARY);
        PortalEntity secondary = manager.get(gunUuid, PortalEnd.SECONDARY);
        // Only living entities count; a registered portal that is no longer alive is treated as
        // absent.
        boolean hasPrimary = primary != null && primary.func_70089_S();
        boolean hasSecondary = secondary != null && secondary.func_70089_S();
        CompoundNBT data = player.getPersistentData();
        String dotKey = (period == TimelinePeriod.FUTURE) ? LAST_FIRED_FUTURE : LAST_FIRED_PAST;
        // The seen ends are kept per gun, so a second gun in the inventory does not count as a change.
        String prevPriKey = ((period == TimelinePeriod.FUTURE) ? LAST_SEEN_FUTURE_PRI : LAST_SEEN_PAST_PRI) + ":" + gunUuid;
        String prevSecKey = ((period == TimelinePeriod.FUTURE) ? LAST_SEEN_FUTURE_SEC : LAST_SEEN_PAST_SEC) + ":" + gunUuid;
        boolean priChanged = entityChanged(data, prevPriKey, hasPrimary ? primary.func_110124_au() : null);
        boolean secChanged = entityChanged(data, prevSecKey, hasSecondary ? secondary.func_110124_au() : null);
        storeEntityId(data, prevPriKey, hasPrimary ? primary.func_110124_au() : null);
        storeEntityId(data, prevSecKey, hasSecondary ? secondary.func_110124_au() : null);
        // Last-seen IDs are stored before this check, so the next call compares against the
        // current state.
        if (!priChanged && !secChanged) {
            return;
        }
        String current = data.func_74779_i(dotKey);
        String desired;
        // Example: the secondary is refired, so only its entity UUID changes and desired becomes
        // "secondary"; if the primary closes while the secondary stays, priChanged holds,
        // hasPrimary is false, and desired is again "secondary".
        if (!hasPrimary && !hasSecondary) {
            desired = "";
        } else if (priChanged && !secChanged) {
            desired = hasPrimary ? "primary" : (hasSecondary ? "secondary" : "");
        } else if (!priChanged && secChanged) {
            desired = hasSecondary ? "secondary" : (hasPrimary ? "primary" : "");
        } else {
            if (!hasPrimary && hasSecondary) {
                desired = "secondary";
            } else if (hasPrimary && !hasSecondary) {
                desired = "primary";
            } else {
                // Both ends changed and both alive, as when a pair is first seen or recopied: the
                // current choice is kept, defaulting to "primary".
                desired = current.isEmpty() ? "primary" : current;
            }
        }
        if (desired.equals(current)) {
            return;
        }
        // Removing the key makes getString read it back as empty.
        if (desired.isEmpty()) {
            data.func_82580_o(dotKey);
        } else {
            data.func_74778_a(dotKey, desired);
        }
        // A null end tells the client no end is marked for this period.
        PortalEnd end = "primary".equals(desired) ? PortalEnd.PRIMARY
                : "secondary".equals(desired) ? PortalEnd.SECONDARY : null;
        ModNetwork.sendLastFiredPortal(player, period, end);
    }

    /**
     * A missing live entity counts as a change only if an ID was stored; a live one counts when
     * none was stored or the stored ID differs.
     */
    private static boolean entityChanged(CompoundNBT data, String key, @Nullable UUID live) {
        boolean hadStored = data.func_186855_b(key);
        if (live == null) {
            return hadStored;
        }
        return !hadStored || !live.equals(data.func_186857_a(key));
    }

    private static void storeEntityId(CompoundNBT data, String key, @Nullable UUID id) {
        if (id == null) {
            data.func_82580_o(key);
        } else {
            data.func_186854_a(key, id);
        }
    }

    /**
     * Sends each period's stored end, the player's current period through
     * sendLastFiredPortalCurrent and the others through sendLastFiredPortal; a missing key sends a
     * null end.
     */
    public static void resyncLastFiredDots(ServerPlayerEntity player) {
        TimelinePeriod current = TimelineState.get(player);
        CompoundNBT data = player.getPersistentData();
        for (TimelinePeriod period : TimelinePeriod.values()) {
            String nbtKey = (period == TimelinePeriod.FUTURE) ? LAST_FIRED_FUTURE : LAST_FIRED_PAST;
            String stored = data.func_74779_i(nbtKey);
            PortalEnd end = "primary".equals(stored) ? PortalEnd.PRIMARY
                    : "secondary".equals(stored) ? PortalEnd.SECONDARY : null;
            if (period == current) {
                ModNetwork.sendLastFiredPortalCurrent(player, period, end);
            } else {
                ModNetwork.sendLastFiredPortal(player, period, end);
            }
        }
    }

    /**
     * Prefixes for per-gun keys in player persistent data, each followed by ":" and the gun UUID.
     */
    private static final String LAST_SEEN_PAST_PRI = "portalmodreloaded:last_seen_past_pri";
    private static final String LAST_SEEN_PAST_SEC = "portalmodreloaded:last_seen_past_sec";
    private static final String LAST_SEEN_FUTURE_PRI = "portalmodreloaded:last_seen_future_pri";
    private static final String LAST_SEEN_FUTURE_SEC = "portalmodreloaded:last_seen_future_sec";

}
