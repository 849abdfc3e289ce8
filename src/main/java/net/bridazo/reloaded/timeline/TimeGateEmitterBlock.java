/*
 * Turns a fizzler emitter into a two-block time-gate emitter whose only wrench action is to swap
 * which side shows which colour. A non-sneaking wrench click on the server reaches swapColours,
 * either through the block's own use method or through the highest-priority click event handler.
 * swapColours finds the controlling tile entity, checks that an opposite emitter exists, flips the
 * controller's colour direction and writes the opposite INVERTED value to the far emitter's blocks
 * and tile. The controller then rebuilds the field. When the emitter is replaced by another block,
 * TimeGateFieldBlock blocks in its path are removed from both rows.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.state.BooleanProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.shapes.VoxelShape;
import net.minecraft.util.math.shapes.VoxelShapes;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.common.sorted.fizzler.FizzlerEmitterBlock;
import net.bridazo.common.sorted.fizzler.FizzlerFieldBlock;
import net.bridazo.core.init.SoundInit;

@Mod.EventBusSubscriber(modid = "portalmodreloaded")
public final class TimeGateEmitterBlock extends FizzlerEmitterBlock {
    /**
     * Block state flag that records which colour side this emitter shows; the two paired emitters
     * always receive opposite values during a swap.
     */
    public static final BooleanProperty INVERTED = BooleanProperty.func_177716_a("inverted");

    public TimeGateEmitterBlock(AbstractBlock.Properties properties) {
        super(properties);
        // New emitters start non-inverted, so a fresh pair needs one swap to set their colours
        // against each other.
        func_180632_j(func_176223_P().func_206870_a(INVERTED, false));
    }

    public TileEntity createTileEntity(BlockState state, IBlockReader world) {
        return new TimeGateEmitterTileEntity();
    }

    /**
     * This override and the two below report no active state, no field volume and an empty shape,
     * whatever the state. The field is made of separate TimeGateFieldBlock blocks instead.
     */
    public boolean isActive(BlockState state) {
        return false;
    }

    public boolean isInsideField(AxisAlignedBB bounds, BlockPos pos, BlockState state) {
        return false;
    }

    public VoxelShape getFieldShape(BlockState state) {
        return VoxelShapes.func_197880_a();
    }

    @Override
    public boolean isValidConnection(BlockState emitterState, BlockState neighbourState) {
        // A time-gate field block connects only when its axis matches the emitter's facing axis
        // and its ROTATED and HALF values match the emitter's. Any other neighbour is judged by
        // the fizzler rules.
        if (neighbourState.func_177230_c() instanceof TimeGateFieldBlock) {
            return neighbourState.func_177229_b(FizzlerFieldBlock.AXIS) == emitterState.func_177229_b(FACING).func_176740_k()
                && neighbourState.func_177229_b(FizzlerFieldBlock.ROTATED) == emitterState.func_177229_b(ROTATED)
                && neighbourState.func_177229_b(FizzlerFieldBlock.HALF) == emitterState.func_177229_b(HALF);
        }

        return super.isValidConnection(emitterState, neighbourState);
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        // INVERTED is added after the inherited properties, so every state carries FACING,
        // ROTATED, HALF and ACTIVE as well as the colour flag.
        super.func_206840_a(builder);
        builder.func_206894_a(INVERTED);
    }

    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand,
            BlockRayTraceResult hit) {

        // A sneaking player or a non-wrench item falls through to PASS, leaving the click to other
        // handling.
        if (player.func_184586_b(hand).func_77973_b() instanceof WrenchItem && !player.func_225608_bj_()) {
            if (!world.field_72995_K) {
                swapColours(world, pos, player);
            }

            // SUCCESS is returned on both sides, so the client also consumes the click while only
            // the server changes blocks.
            return ActionResultType.SUCCESS;
        }

        return ActionResultType.PASS;
    }

    @Override
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when a different block takes this position, so state changes such as toggling
        // INVERTED keep the field.
        if (!world.field_72995_K && newState.func_177230_c() != this) {
            BlockPos main = getMainPosition(state, pos);
            Direction direction = state.func_177229_b(FACING);
            Direction upper = getUpperDirection(state);

            // Both rows are scanned from the main part, which covers a field of any length up to
            // MAX_DISTANCE. For example, with MAX_DISTANCE 3 it checks six positions.
            for (int step = 1; step <= TimeGateEmitterTileEntity.MAX_DISTANCE; step++) {
                clearTimeField(world, main.func_177967_a(direction, step));
                clearTimeField(world, main.func_177967_a(direction, step).func_177972_a(upper));
            }
        }

        super.func_196243_a(state, world, pos, newState, isMoving);
    }

    private static void clearTimeField(World world, BlockPos pos) {
        if (world.func_180495_p(pos).func_177230_c() instanceof TimeGateFieldBlock) {
            // Only time-gate field blocks are overwritten, so other blocks in the path survive.
            // Flag 3 sends the change to neighbours and clients.
            world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
        }
    }

    /**
     * Runs first, unless another handler already cancelled the event. It then cancels the event so
     * nothing else acts on a wrench click on this emitter. It returns early on the client and for
     * sneaking players.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onWrenchRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getWorld().field_72995_K || event.getPlayer().func_225608_bj_()) {
            return;
        }

        ItemStack held = event.getItemStack();
        if (!(held.func_77973_b() instanceof WrenchItem)) {
            return;
        }

        BlockState state = event.getWorld().func_180495_p(event.getPos());
        if (!(state.func_177230_c() instanceof TimeGateEmitterBlock)) {
            return;
        }

        ((TimeGateEmitterBlock) state.func_177230_c()).swapColours(event.getWorld(), event.getPos(), event.getPlayer());
        // Cancelling with a SUCCESS result stops any further handling of this click, including the
        // block's own use method.
        event.setCancellationResult(ActionResultType.SUCCESS);
        event.setCanceled(true);
    }

    private void swapColours(World world, BlockPos clickedPos, PlayerEntity player) {
        BlockState clicked = world.func_180495_p(clickedPos);
        // The clicked part may be the upper half, so work starts from the main position, which
        // holds the tile entity.
        BlockPos main = getMainPosition(clicked, clickedPos);
        BlockState mainState = world.func_180495_p(main);
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) {
            return;
        }

        // Either emitter may be clicked; the tile found here is the controller whose state decides
        // the direction and colour.
        TimeGateEmitterTileEntity controller = findController(world, main, mainState);
        if (controller == null) {
            player.func_146105_b(new StringTextComponent("Time Gate controller not found. Re-place both emitters.")
                .func_240699_a_(TextFormatting.RED), true);
            return;
        }

        BlockPos controllerPos = controller.func_174877_v();
        BlockState controllerState = world.func_180495_p(controllerPos);
        Direction direction = controllerState.func_177229_b(FACING);
        Direction upper = getUpperDirection(controllerState);
        // The gap is measured before toggling, so without a partner the controller keeps its colour.
        int distance = controller.distanceToOtherSide(direction, upper);
        // Zero or a negative value means no partner was found, so nothing is toggled or written.
        if (distance < 1) {
            player.func_146105_b(new StringTextComponent("Time Gate has no matching opposite emitter.")
                .func_240699_a_(TextFormatting.RED), true);
            return;
        }
        // toggleColourDirection returns the controller's new flag. The far emitter is then given
        // the opposite value so the colours stay paired.
        boolean inverted = controller.toggleColourDirection(controllerState);
        updateEmitterAssembly(world, controllerPos, controllerState, inverted);

        // The far emitter sits exactly distance blocks along the controller's facing. For example,
        // a controller facing east with distance 5 gives the position five blocks east.
        BlockPos other = controllerPos.func_177967_a(direction, distance);
        BlockState otherState = world.func_180495_p(other);
        if (otherState.func_177230_c() instanceof TimeGateEmitterBlock) {
            // Both the far emitter's blocks and its tile receive !inverted, so a later swap
            // started from either side reads a consistent state.
            updateEmitterAssembly(world, other, otherState, !inverted);
            TileEntity otherTile = world.func_175625_s(getMainPosition(otherState, other));
            if (otherTile instanceof TimeGateEmitterTileEntity) {
                ((TimeGateEmitterTileEntity) otherTile).setColourInverted(!inverted);
            }
        }

        // The field is rebuilt last, after both emitters hold their new flags, using the
        // controller's current ACTIVE value and the measured gap.
        controller.setField(controllerState.func_177229_b(ACTIVE), distance, direction, upper, inverted);
        player.func_146105_b(new StringTextComponent("Time Gate Colors Swapped").func_240699_a_(TextFormatting.GREEN), true);
        world.func_184133_a(null, main, SoundInit.FIZZLER_ACTIVATE.get(), SoundCategory.BLOCKS, 1.0F, 1.0F);
    }

    private TimeGateEmitterTileEntity findController(World world, BlockPos main, BlockState state) {
        TileEntity direct = world.func_175625_s(main);
        if (direct instanceof TimeGateEmitterTileEntity) {
            return (TimeGateEmitterTileEntity) direct;
        }

        // Search both ways along the facing axis for an emitter facing back at this one
        Direction facing = state.func_177229_b(FACING);
        // The controller may lie in front of this emitter or behind it, so both directions along
        // the axis are searched.
        Direction[] directions = new Direction[]{facing, facing.func_176734_d()};
        for (Direction towardController : directions) {
            for (int distance = 1; distance <= TimeGateEmitterTileEntity.MAX_DISTANCE; distance++) {
                BlockPos candidate = main.func_177967_a(towardController, distance);
                BlockState candidateState = world.func_180495_p(candidate);
                // A candidate must face opposite to the search direction, that is, back toward
                // main. For example, when searching east it must face west.
                if (candidateState.func_177230_c() instanceof TimeGateEmitterBlock
                    && candidateState.func_177229_b(FACING) == towardController.func_176734_d()) {
                    BlockPos candidateMain = getMainPosition(candidateState, candidate);
                    TileEntity tile = world.func_175625_s(candidateMain);
                    if (tile instanceof TimeGateEmitterTileEntity) {
                        return (TimeGateEmitterTileEntity) tile;
                    }
                }
            }
        }

        return null;
    }

    private void updateEmitterAssembly(World world, BlockPos part, BlockState state, boolean inverted) {
        BlockPos main = getMainPosition(state, part);
        BlockState mainState = world.func_180495_p(main);
        if (!(mainState.func_177230_c() instanceof TimeGateEmitterBlock)) {
            return;
        }

        BlockPos upper = main.func_177972_a(getUpperDirection(mainState));
        // Both parts are updated so the lower and upper blocks show the same colour.
        for (BlockPos emitterPart : new BlockPos[]{main, upper}) {
            BlockState emitterState = world.func_180495_p(emitterPart);
            // Parts that already hold the wanted value are skipped, which avoids needless block
            // updates.
            if (emitterState.func_177230_c() instanceof TimeGateEmitterBlock
                && emitterState.func_177229_b(INVERTED) != inverted) {
                world.func_180501_a(emitterPart, emitterState.func_206870_a(INVERTED, inverted), 3);
            }
        }
    }
}
