// Stand-in for the base mod's AutoPortalTileEntity: the controller of an autoportal panel. Once linked
// to a portal pair end, it opens that end on the surface behind the panel when the panel becomes
// POWERED and closes it when the panel is unpowered.
package net.bridazo.common.sorted.autoportal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.bridazo.common.sorted.antline.indicator.IndicatorActivated;
import net.bridazo.common.sorted.antline.indicator.IndicatorInfo;
import net.bridazo.common.sorted.portal.PortalColors;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portal.PortalManager;
import net.bridazo.common.sorted.portal.PortalPlacer;
import net.bridazo.core.math.Vec3;
import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraft.util.Tuple;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class AutoPortalTileEntity extends TileEntity implements ITickableTileEntity, IndicatorActivated {
    /** The pair this panel opens an end of; null until linked. */
    @Nullable
    public UUID gunUUID;
    @Nullable
    public PortalEnd end;
    /** PortalColors indices of the pair's two ends; null until linked. */
    @Nullable
    public Integer primaryColor;
    @Nullable
    public Integer secondaryColor;
    /** The portal this panel opened last, while it is open. */
    @Nullable
    public UUID lastOpenedUUID;
    /** The POWERED value seen on the last tick. */
    private boolean wasPowered;

    public AutoPortalTileEntity(TileEntityType<?> type) {
        super(type);
    }

    public void link(UUID pair, PortalEnd end, int primaryColourIndex, int secondaryColourIndex) {
        this.gunUUID = pair;
        this.end = end;
        this.primaryColor = primaryColourIndex;
        this.secondaryColor = secondaryColourIndex;
        this.wasPowered = false;
        func_70296_d();
        sendUpdate();
    }

    /** Removes this panel's end of its pair, if it is open. */
    public void closePortal() {
        PortalEntity portal = gunUUID == null || end == null ? null : PortalManager.getInstance().get(gunUUID, end);
        if (portal != null) {
            PortalManager.getInstance().scheduleRemoval(portal);
        }
        if (lastOpenedUUID != null) {
            lastOpenedUUID = null;
            func_70296_d();
            sendUpdate();
        }
    }

    /** Tells clients the panel changed. */
    protected void sendUpdate() {
        if (field_145850_b != null) {
            BlockState state = func_195044_w();
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    /** Colour of this panel's end. */
    public Optional<Integer> getCurrentColorIndex() {
        return Optional.ofNullable(end == PortalEnd.SECONDARY ? secondaryColor : end == null ? null : primaryColor);
    }

    public IndicatorInfo checkIndicators(BlockState state, World world, BlockPos pos) {
        return IndicatorActivated.checkPositions(world, getIndicatorPositions(state, world, pos));
    }

    /** Both sides of each panel, and the spots below and above the panel, in the panel's plane. */
    @Override
    public List<BlockPos> getIndicatorPositions(BlockState state, World world, BlockPos pos) {
        List<BlockPos> positions = new ArrayList<>();
        if (!(state.func_177230_c() instanceof AutoPortalBlock)) return positions;
        AutoPortalBlock block = (AutoPortalBlock) state.func_177230_c();
        Tuple<Direction, Direction> directions = block.placementDirectionsFromFacingAndDirection(
                state.func_177229_b(AutoPortalBlock.FACING), state.func_177229_b(AutoPortalBlock.DIRECTION));
        Direction side = directions.func_76341_a();
        Direction up = directions.func_76340_b();
        BlockPos main = block.getMainPosition(state, pos);
        for (BlockPos panel : new BlockPos[] {main, main.func_177972_a(up)}) {
            positions.add(panel.func_177972_a(side));
            positions.add(panel.func_177972_a(side.func_176734_d()));
        }
        positions.add(main.func_177972_a(up.func_176734_d()));
        positions.add(main.func_177967_a(up, 2));
        return positions;
    }

    /** Opens this panel's end when the panel becomes powered and closes it when it stops being. */
    @Override
    public void func_73660_a() {
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        BlockState state = func_195044_w();
        if (!(state.func_177230_c() instanceof AutoPortalBlock)) return;
        boolean powered = state.func_177229_b(AutoPortalBlock.POWERED);
        if (powered == wasPowered) return;
        wasPowered = powered;
        if (powered) {
            openPortal(state);
        } else {
            closePortal();
        }
    }

    /** Places this panel's end on the surface behind the panel, 2 long along the panel. */
    private void openPortal(BlockState state) {
        Optional<Integer> colour = getCurrentColorIndex();
        if (gunUUID == null || !colour.isPresent()) return;
        Direction facing = state.func_177229_b(AutoPortalBlock.FACING);
        Direction up = state.func_177229_b(AutoPortalBlock.DIRECTION);
        Vec3 position = new Vec3(field_174879_c).add(0.5D).add(new Vec3(up).mul(0.5D))
                .add(new Vec3(facing.func_176734_d()).mul(0.5D));
        PortalEntity portal = PortalPlacer.placePortal(field_145850_b, end, PortalColors.values()[colour.get()].name(),
                gunUUID, position, facing, up, true, null, null);
        if (portal != null) {
            lastOpenedUUID = portal.func_110124_au();
            func_70296_d();
            sendUpdate();
        }
    }

    @Override
    public CompoundNBT func_189515_b(CompoundNBT nbt) {
        super.func_189515_b(nbt);
        if (gunUUID != null) nbt.func_186854_a("gunUUID", gunUUID);
        if (end != null) nbt.func_74778_a("end", end.name());
        if (primaryColor != null) nbt.func_74768_a("primaryColor", primaryColor);
        if (secondaryColor != null) nbt.func_74768_a("secondaryColor", secondaryColor);
        if (lastOpenedUUID != null) nbt.func_186854_a("lastOpenedUUID", lastOpenedUUID);
        return nbt;
    }

    @Override
    public void func_230337_a_(BlockState state, CompoundNBT nbt) {
        super.func_230337_a_(state, nbt);
        load(nbt);
    }

    /** Reads what func_189515_b wrote. */
    public void load(CompoundNBT nbt) {
        gunUUID = nbt.func_186855_b("gunUUID") ? nbt.func_186857_a("gunUUID") : null;
        end = nbt.func_74764_b("end") ? PortalEnd.valueOf(nbt.func_74779_i("end")) : null;
        primaryColor = nbt.func_74764_b("primaryColor") ? nbt.func_74762_e("primaryColor") : null;
        secondaryColor = nbt.func_74764_b("secondaryColor") ? nbt.func_74762_e("secondaryColor") : null;
        lastOpenedUUID = nbt.func_186855_b("lastOpenedUUID") ? nbt.func_186857_a("lastOpenedUUID") : null;
    }
}
