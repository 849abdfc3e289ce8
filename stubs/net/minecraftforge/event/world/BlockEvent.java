// Stand-in for Forge's BlockEvent: break, place and neighbour notification.
package net.minecraftforge.event.world;

import javax.annotation.Nullable;
import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final IWorld world;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(IWorld world, BlockPos pos, BlockState state) {
        this.world = world;
        this.pos = pos;
        this.state = state;
    }

    public IWorld getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final PlayerEntity player;

        /**
         * Unlike Forge's, no experience to drop is computed or exposed.
         */
        public BreakEvent(IWorld world, BlockPos pos, BlockState state, PlayerEntity player) {
            super(world, pos, state);
            this.player = player;
        }

        public PlayerEntity getPlayer() {
            return player;
        }
    }

    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        @Nullable
        private final Entity entity;
        /**
         * There is no getter here, unlike Forge's getPlacedAgainst, and no block snapshot either.
         */
        private final BlockState placedAgainst;

        public EntityPlaceEvent(IWorld world, BlockPos pos, BlockState state, BlockState placedAgainst,
                @Nullable Entity entity) {
            super(world, pos, state);
            this.placedAgainst = placedAgainst;
            this.entity = entity;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }

    @Cancelable
    public static class NeighborNotifyEvent extends BlockEvent {
        /**
         * Forge's version also carries the notified sides and a forced redstone flag.
         */
        public NeighborNotifyEvent(IWorld world, BlockPos pos, BlockState state) {
            super(world, pos, state);
        }
    }
}
