/*
 * Runs an auto-portal panel that sits on one side of a past/future timeline link and, with the
 * panel at the matching spot on the other side, keeps a pair of time-portal ends open or closed. A
 * panel is an active source when it is toggled always-active or when its indicators, POWERED
 * property or redstone say so. Signal changes come in through refreshFromNativeSignal or
 * onAntlinePowerChanged and end in refreshPowerState. That method finds the partner and passes the
 * work to the panel that is not on the future side, which closes, re-marks or reopens both ends.
 * Automatic pairing gives both panels one shared pair UUID, registered in TimelineData. After a
 * load, a tick countdown delays the first signal read.
 */
package net.bridazo.reloaded.timeline;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Tuple;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.bridazo.common.sorted.antline.indicator.IndicatorInfo;
import net.bridazo.common.sorted.autoportal.AutoPortalBlock;
import net.bridazo.common.sorted.autoportal.AutoPortalTileEntity;
import net.bridazo.common.sorted.portal.PortalColors;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPlacer;
import net.bridazo.core.math.Vec3;
import net.bridazo.reloaded.registry.ModTileEntities;

/**
 * The inherited gunUUID and end say which portal end this panel owns, and the pair code reads them
 * on both panels. lastOpenedUUID holds the entity id last placed or seen alive for that end.
 */
public final class TimeAutoPortalTileEntity extends AutoPortalTileEntity {
    private static final String ALWAYS_ACTIVE = "portalmodreloaded:always_active";
    private static final String LINKED_PANEL = "portalmodreloaded:linked_panel";
    /**
     * Ticks to wait after creation or load before the first signal read.
     */
    private static final int INITIAL_SIGNAL_CHECK_DELAY = 20;
    private boolean alwaysActive;
    private BlockPos linkedPanel;
    /**
     * Set again by load, so each reload triggers one delayed re-read of the panel signal.
     */
    private boolean initialStateCheckPending = true;
    private int initialSignalCheckDelay = INITIAL_SIGNAL_CHECK_DELAY;
    /**
     * Null means no signal has been handled yet, so the next onAntlinePowerChanged call always
     * refreshes.
     */
    private Boolean lastAntlinePowered;

    public TimeAutoPortalTileEntity() {
        super(ModTileEntities.TIME_AUTOPORTAL.get());
    }

    /**
     * Flips the flag, saves and syncs it, then re-checks the pair at once. Turning it off closes
     * the pair unless the partner or the panel's own signal still wants it open. Returns the new
     * value.
     */
    public boolean toggleAlwaysActive() {
        alwaysActive = !alwaysActive;
        func_70296_d();
        sendUpdate();
        refreshPowerState();
        return alwaysActive;
    }

    /**
     * Passing null clears the link like clearLinkedPanel does. Neither method re-checks the pair.
     */
    public void setLinkedPanel(BlockPos position) {
        linkedPanel = position == null ? null : position.func_185334_h();
        func_70296_d();
        sendUpdate();
    }

    public void clearLinkedPanel() {
        linkedPanel = null;
        func_70296_d();
        sendUpdate();
    }

    /**
     * Does work only on the server, and only until the delayed first check has run.
     */
    public void func_73660_a() {
        if (func_145831_w() == null || func_145831_w().field_72995_K) {
            return;
        }
        // Wait a few ticks after loading before reading the panel's signal once
        if (initialStateCheckPending) {
            // Post-decrement: with a delay of 20 the method returns on 20 ticks (counter 20 down
            // to 1). On the 21st tick it reads 0 and goes on, leaving the counter at -1.
            if (initialSignalCheckDelay-- > 0) {
                return;
            }
            initialStateCheckPending = false;
            // Clearing the last value means the de-duplication in onAntlinePowerChanged cannot
            // skip this first refresh.
            lastAntlinePowered = null;
            refreshFromNativeSignal();
        }
    }

    /**
     * Works out the panel's logical output and compares it with the block's POWERED property.
     */
    public void refreshFromNativeSignal() {
        if (func_145831_w() == null || func_145831_w().field_72995_K) {
            return;
        }
        BlockState state = func_145831_w().func_180495_p(func_174877_v());
        if (!(state.func_177230_c() instanceof TimeAutoPortalBlock)) {
            return;
        }
        boolean powered = logicalPanelOutput(state);
        // When the property disagrees, the block's setAntlinePowered takes the update and this
        // method does not refresh the pair itself.
        if (state.func_177229_b(AutoPortalBlock.POWERED) != powered) {
            ((TimeAutoPortalBlock) state.func_177230_c()).setAntlinePowered(powered, state, func_145831_w(), func_174877_v());
            return;
        }
        // The property already agrees, so only the de-duplicated pair refresh is left.
        onAntlinePowerChanged(powered);
    }

    /**
     * Skips the work when the value matches the last one handled. For example, two true signals in
     * a row cause one refreshPowerState.
     */
    public void onAntlinePowerChanged(boolean powered) {
        if (lastAntlinePowered != null && lastAntlinePowered == powered) {
            return;
        }
        lastAntlinePowered = powered;
        refreshPowerState();
    }

    /**
     * Scans the 9×9×9 cube (729 positions) within 4 blocks of the indicator on each axis. It
     * refreshes only the panels whose own indicator list contains that indicator, so panels
     * farther away are never told.
     */
    public static void onNativeIndicatorChanged(World world, BlockPos indicatorPos) {
        if (world == null || world.field_72995_K) {
            return;
        }
        for (int x = -4; x <= 4; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -4; z <= 4; z++) {
                    TileEntity tile = world.func_175625_s(indicatorPos.func_177982_a(x, y, z));
                    if (tile instanceof TimeAutoPortalTileEntity) {
                        TimeAutoPortalTileEntity portal = (TimeAutoPortalTileEntity) tile;
                        BlockState state = world.func_180495_p(portal.func_174877_v());
                        if (portal.getIndicatorPositions(state, world, portal.func_174877_v()).contains(indicatorPos)) {
                            portal.refreshFromNativeSignal();
                        }
                    }
                }
            }
        }
    }

    @Override
    public CompoundNBT func_189515_b(CompoundNBT nbt) {
        CompoundNBT saved = super.func_189515_b(nbt);
        saved.func_74757_a(ALWAYS_ACTIVE, alwaysActive);
        if (linkedPanel != null) {
            saved.func_74772_a(LINKED_PANEL, linkedPanel.func_218275_a());
        }
        return saved;
    }

    @Override
    public void load(CompoundNBT nbt) {
        super.load(nbt);
        alwaysActive = nbt.func_74767_n(ALWAYS_ACTIVE);
        linkedPanel = nbt.func_74764_b(LINKED_PANEL) ? BlockPos.func_218283_e(nbt.func_74763_f(LINKED_PANEL)) : null;
        initialStateCheckPending = true;
        initialSignalCheckDelay = INITIAL_SIGNAL_CHECK_DELAY;
        lastAntlinePowered = null;
    }

    /**
     * With no partner only this panel's end is closed. The partner, if it exists elsewhere, is
     * left as it is.
     */
    public void refreshPowerState() {
        if (func_145831_w() == null || func_145831_w().field_72995_K || !(func_145831_w() instanceof ServerWorld)) {
            return;
        }

        TimeAutoPortalTileEntity partner = resolvePartner((ServerWorld) func_145831_w());
        if (partner == null) {
            closePortal();
            return;
        }

        // Both panels pass through the same owner, so the pair is always checked from one side no
        // matter which panel changed.
        TimeAutoPortalTileEntity owner = reconciliationOwner(partner);
        if (owner != this) {
            owner.reconcilePair(this);
            return;
        }

        reconcilePair(partner);
    }

    /**
     * Brings both ends into line with the combined signal: close both, keep both, or rebuild both.
     */
    private void reconcilePair(TimeAutoPortalTileEntity partner) {
        if (partner == null || func_145831_w() == null || func_145831_w().field_72995_K || !(func_145831_w() instanceof ServerWorld)) {
            return;
        }

        // One active side is enough to open the pair.
        boolean shouldBeOpen = isActiveSource() || partner.isActiveSource();
        boolean completePair = hasLiveNativePortal() && partner.hasLiveNativePortal();

        if (!shouldBeOpen) {
            // Closes only when something is open or still recorded, which avoids needless close
            // calls.
            if (completePair || lastOpenedUUID != null || partner.lastOpenedUUID != null) {
                closePortal();
                partner.closePortal();
            }
            return;
        }

        // Both ends are already live, so they are only checked for the time-portal mark.
        if (completePair) {
            markNativePortalAsTimePortal();
            partner.markNativePortalAsTimePortal();
            return;
        }

        // One end is missing or dead, so both are torn down before the pair is opened again.
        closePortal();
        partner.closePortal();

        ServerWorld serverWorld = (ServerWorld) func_145831_w();
        TimelineData timeline = TimelineData.get(serverWorld);
        TimelineData.TimelineLocation location = timeline.findLinkContaining(func_174877_v(), 0);
        // Opens only when this panel is inside a timeline link and both panels share the same pair
        // id. Otherwise the pair stays closed.
        if (location == null || gunUUID == null || !gunUUID.equals(partner.gunUUID)) {
            return;
        }

        if (!isPairForLink(timeline, gunUUID, location.link)) {
            timeline.registerTimePortal(gunUUID, location.link);
        }
        // Closes other time-portal pairs on the same link, keeping just this pair for it.
        TimePortalService.closeOtherTimePortalPairs(serverWorld, location.link, gunUUID);
        // Short-circuits: if this end fails, the partner is not tried. Either failure closes both
        // so no single end is left open.
        if (!openTimePortal() || !partner.openTimePortal()) {
            closePortal();
            partner.closePortal();
        }
    }

    /**
     * The automatic partner at the mapped position wins and is set up as a shared pair. The stored
     * panel is only a fallback, and it is checked for link and period but not for layout.
     */
    private TimeAutoPortalTileEntity resolvePartner(ServerWorld world) {
        TimelineData timeline = TimelineData.get(world);
        TimelineData.TimelineLocation location = timeline.findLinkContaining(func_174877_v(), 0);
        TimeAutoPortalTileEntity automatic = findAutomaticPartner(location);
        if (automatic != null) {
            ensureSharedPair(timeline, location, automatic);
            return automatic;
        }

        TimeAutoPortalTileEntity manual = getStoredPartner();
        if (manual != null && isValidManualPartner(timeline, location, manual)) {
            return manual;
        }
        return null;
    }

    private TimeAutoPortalTileEntity findAutomaticPartner(TimelineData.TimelineLocation location) {
        if (location == null || func_145831_w() == null) {
            return null;
        }

        // A past panel looks at its future mapping and a future panel at its past one.
        BlockPos expected = location.period == TimelinePeriod.PAST
                ? location.link.mapPastToFuture(func_174877_v())
                : location.link.mapFutureToPast(func_174877_v());
        // An unloaded position counts as no partner rather than loading it.
        if (!func_145831_w().func_175667_e(expected)) {
            return null;
        }

        TileEntity tile = func_145831_w().func_175625_s(expected);
        if (!(tile instanceof TimeAutoPortalTileEntity)) {
            return null;
        }

        TimeAutoPortalTileEntity partner = (TimeAutoPortalTileEntity) tile;
        return layoutsMatch(partner) ? partner : null;
    }

    /**
     * Both blocks must be time auto-portal blocks with the same FACING and DIRECTION.
     */
    private boolean layoutsMatch(TimeAutoPortalTileEntity partner) {
        if (partner == null || func_145831_w() == null) {
            return false;
        }
        BlockState state = func_145831_w().func_180495_p(func_174877_v());
        BlockState partnerState = func_145831_w().func_180495_p(partner.func_174877_v());
        return state.func_177230_c() instanceof TimeAutoPortalBlock
                && partnerState.func_177230_c() instanceof TimeAutoPortalBlock
                && state.func_177229_b(AutoPortalBlock.FACING) == partnerState.func_177229_b(AutoPortalBlock.FACING)
                && state.func_177229_b(AutoPortalBlock.DIRECTION) == partnerState.func_177229_b(AutoPortalBlock.DIRECTION);
    }

    private TimeAutoPortalTileEntity getStoredPartner() {
        if (linkedPanel == null || func_145831_w() == null || !func_145831_w().func_175667_e(linkedPanel)) {
            return null;
        }
        TileEntity tile = func_145831_w().func_175625_s(linkedPanel);
        return tile instanceof TimeAutoPortalTileEntity ? (TimeAutoPortalTileEntity) tile : null;
    }

    /**
     * Valid when both panels are found in links with the same stable key but in different periods.
     */
    private boolean isValidManualPartner(TimelineData timeline, TimelineData.TimelineLocation location, TimeAutoPortalTileEntity partner) {
        if (location == null || partner == null) {
            return false;
        }
        TimelineData.TimelineLocation partnerLocation = timeline.findLinkContaining(partner.func_174877_v(), 0);
        return partnerLocation != null
                && partnerLocation.period != location.period
                && partnerLocation.link.stableKey().equals(location.link.stableKey());
    }

    /**
     * The past panel always becomes the PRIMARY end and the future panel the SECONDARY end, under
     * one pair id.
     */
    private void ensureSharedPair(TimelineData timeline, TimelineData.TimelineLocation location, TimeAutoPortalTileEntity partner) {
        TimeAutoPortalTileEntity past = location.period == TimelinePeriod.PAST ? this : partner;
        TimeAutoPortalTileEntity future = location.period == TimelinePeriod.FUTURE ? this : partner;
        // Reuses a pair id already registered for this link. A fresh random id is made only when
        // neither panel has one.
        UUID pairUuid = sharedPairForLink(timeline, past, future, location.link);
        if (pairUuid == null) {
            pairUuid = UUID.randomUUID();
        }

        // Any other registered pair either panel still holds is removed before the panel is
        // relinked.
        retireDifferentPair(timeline, past, pairUuid);
        retireDifferentPair(timeline, future, pairUuid);

        int lime = PortalColors.getIndex("lime");
        // Relinks, in lime, only when the id, end or colours are wrong, so repeated calls on a
        // matched pair change nothing.
        if (!pairUuid.equals(past.gunUUID) || past.end != PortalEnd.PRIMARY || past.primaryColor == null || past.secondaryColor == null) {
            past.link(pairUuid, PortalEnd.PRIMARY, lime, lime);
        }
        if (!pairUuid.equals(future.gunUUID) || future.end != PortalEnd.SECONDARY || future.primaryColor == null || future.secondaryColor == null) {
            future.link(pairUuid, PortalEnd.SECONDARY, lime, lime);
        }
        // Points each panel at the other so the stored-partner fallback also finds the pair.
        if (!future.func_174877_v().equals(past.linkedPanel)) {
            past.setLinkedPanel(future.func_174877_v());
        }
        if (!past.func_174877_v().equals(future.linkedPanel)) {
            future.setLinkedPanel(past.func_174877_v());
        }
        if (!isPairForLink(timeline, pairUuid, location.link)) {
            timeline.registerTimePortal(pairUuid, location.link);
        }
    }

    /**
     * Prefers the past panel's id if it is registered for this link, then the future panel's, then
     * null. Example: past id unregistered and future id registered for the link gives the future
     * id.
     */
    private static UUID sharedPairForLink(TimelineData timeline, TimeAutoPortalTileEntity past, TimeAutoPortalTileEntity future, TimelineData.TimelineLink link) {
        if (past.gunUUID != null
                && past.gunUUID.equals(future.gunUUID)
                && past.end == PortalEnd.PRIMARY
                && future.end == PortalEnd.SECONDARY
                && isPairForLink(timeline, past.gunUUID, link)) {
            return past.gunUUID;
        }
        if (isPairForLink(timeline, past.gunUUID, link)) {
            return past.gunUUID;
        }
        if (isPairForLink(timeline, future.gunUUID, link)) {
            return future.gunUUID;
        }
        return null;
    }

    /**
     * A pair matches when the timeline's link for that id has the same stable key as the given
     * link.
     */
    private static boolean isPairForLink(TimelineData timeline, UUID pairUuid, TimelineData.TimelineLink link) {
        if (pairUuid == null) {
            return false;
        }
        TimelineData.TimelineLink existing = timeline.getTimePortalLink(pairUuid);
        return existing != null && existing.stableKey().equals(link.stableKey());
    }

    /**
     * Acts only when the panel holds an id other than the kept one and that id is registered in
     * the timeline. Such a pair is dropped from the service and the timeline, and the recorded
     * entity id is cleared.
     */
    private static void retireDifferentPair(TimelineData timeline, TimeAutoPortalTileEntity tile, UUID retainedPair) {
        if (tile.gunUUID == null || tile.gunUUID.equals(retainedPair) || timeline.getTimePortalLink(tile.gunUUID) == null) {
            return;
        }
        TimePortalService.removeTimePortalPair(tile.gunUUID);
        timeline.removeTimePortal(tile.gunUUID);
        tile.lastOpenedUUID = null;
    }

    // The past-side panel drives reconciliation of a pair
    private TimeAutoPortalTileEntity reconciliationOwner(TimeAutoPortalTileEntity partner) {
        if (!(func_145831_w() instanceof ServerWorld)) {
            return this;
        }
        TimelineData.TimelineLocation location = TimelineData.get((ServerWorld) func_145831_w()).findLinkContaining(func_174877_v(), 0);
        // A panel that is in no link also counts as the owner.
        return location != null && location.period == TimelinePeriod.FUTURE ? partner : this;
    }

    private boolean isActiveSource() {
        // Always-active takes precedence and skips reading the block.
        if (alwaysActive || func_145831_w() == null) {
            return alwaysActive;
        }
        BlockState state = func_145831_w().func_180495_p(func_174877_v());
        return logicalPanelOutput(state);
    }

    private boolean logicalPanelOutput(BlockState state) {
        if (func_145831_w() == null || !(state.func_177230_c() instanceof TimeAutoPortalBlock)) {
            return false;
        }
        IndicatorInfo indicators = checkIndicators(state, func_145831_w(), func_174877_v());
        // When the panel has indicators, they alone decide: all of them must be activated.
        if (indicators.hasIndicators) {
            return indicators.allIndicatorsActivated;
        }
        // With no indicators, either the block's POWERED property or the world's power query at
        // this position is enough.
        return state.func_177229_b(AutoPortalBlock.POWERED) || func_145831_w().func_175640_z(func_174877_v());
    }

    private boolean openTimePortal() {
        // Does nothing when a live end already exists (and then reports true) or when the id, end
        // or colours are missing.
        if (func_145831_w() == null || func_145831_w().field_72995_K || hasLiveNativePortal() || gunUUID == null || end == null || primaryColor == null || secondaryColor == null) {
            return hasLiveNativePortal();
        }

        BlockState state = func_145831_w().func_180495_p(func_174877_v());
        if (!(state.func_177230_c() instanceof AutoPortalBlock)) {
            return false;
        }
        Direction facing = state.func_177229_b(AutoPortalBlock.FACING);
        Direction direction = state.func_177229_b(AutoPortalBlock.DIRECTION);
        Tuple<Direction, Direction> placement = ((AutoPortalBlock) state.func_177230_c()).placementDirectionsFromFacingAndDirection(facing, direction);

        Direction horizontal = placement.func_76341_a();
        Direction up = placement.func_76340_b();
        // Positive-facing panels flip the horizontal axis so the offset below points the same way
        // relative to the panel face.
        if (facing.func_176743_c() == Direction.AxisDirection.POSITIVE) {
            horizontal = horizontal.func_176734_d();
        }

        // Starts at the block centre and moves half a block against horizontal, along up and
        // against facing, placing the portal near the face and edge that placement picks.
        Vec3 position = new Vec3(func_174877_v())
                .add(0.5)
                .add(new Vec3(horizontal.func_176734_d()).mul(0.5))
                .add(new Vec3(up).mul(0.5))
                .add(new Vec3(facing.func_176734_d()).mul(0.5));

        Optional<Integer> colour = getCurrentColorIndex();
        // With no current colour index, no portal is placed and opening fails.
        if (!colour.isPresent()) {
            return false;
        }

        PortalEntity portal = PortalPlacer.placePortal(
                func_145831_w(),
                end,
                PortalColors.values()[colour.get()].name(),
                gunUUID,
                position,
                facing,
                up,
                true,
                null,
                null);

        if (portal == null) {
            return false;
        }

        // Records the placed entity's id and marks it as a time portal before saving and syncing.
        lastOpenedUUID = portal.func_110124_au();
        TimePortalService.markTimePortal(portal);
        func_70296_d();
        sendUpdate();
        return true;
    }

    /**
     * Asks the portal manager for this end and keeps lastOpenedUUID in step: it adopts the live
     * entity's id, or clears the id when there is no live entity. Because of that it marks the
     * panel changed even from checks that look read-only.
     */
    private boolean hasLiveNativePortal() {
        if (gunUUID == null || end == null) {
            return false;
        }
        PortalEntity portal = PortalManager.getInstance().get(gunUUID, end);
        if (portal != null && portal.func_70089_S()) {
            if (!portal.func_110124_au().equals(lastOpenedUUID)) {
                lastOpenedUUID = portal.func_110124_au();
                func_70296_d();
            }
            return true;
        }
        if (lastOpenedUUID != null) {
            lastOpenedUUID = null;
            func_70296_d();
        }
        return false;
    }

    private void markNativePortalAsTimePortal() {
        if (gunUUID == null || end == null) {
            return;
        }
        PortalEntity portal = PortalManager.getInstance().get(gunUUID, end);
        // Marks the end only if it is not marked already, so repeat calls from reconcilePair
        // change nothing.
        if (portal != null && !TimePortalService.isTimePortal(portal)) {
            TimePortalService.markTimePortal(portal);
        }
    }

}
