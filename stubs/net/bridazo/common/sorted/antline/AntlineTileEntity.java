// Stand-in for the base mod's AntlineTileEntity: the antline drawn on each face of its block.
package net.bridazo.common.sorted.antline;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import javax.annotation.Nullable;
import net.bridazo.common.init.CommonInit;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;

public class AntlineTileEntity extends TileEntity {
    private final SideMap sideMap = new SideMap();

    public AntlineTileEntity() {
        super(CommonInit.ANTLINE_TILE.get());
    }

    public SideMap getSideMap() {
        return sideMap;
    }

    /** The antline on one face: a dot and/or lines towards the neighbouring antlines on that face. */
    public static class Side {
        public final Direction face;
        public final EnumSet<Direction> connections = EnumSet.noneOf(Direction.class);
        public boolean dot;
        public boolean powered;

        public Side(Direction face) {
            this.face = face;
        }

        /** A lone dot on that face. */
        public static Side dot(Direction face) {
            Side side = new Side(face);
            side.dot = true;
            return side;
        }

        /** Nothing is drawn: no dot and no line. */
        public boolean isEmpty() {
            return !dot && connections.isEmpty();
        }

        @Override
        public String toString() {
            return "Side{" + face + (dot ? ", dot" : "") + ", connections=" + connections + (powered ? ", powered" : "") + "}";
        }
    }

    /** The sides of one antline block by face. */
    public static class SideMap {
        private final Map<Direction, Side> sides = new EnumMap<>(Direction.class);

        @Nullable
        public Side get(Direction face) {
            return sides.get(face);
        }

        @Nullable
        public Side put(Direction face, Side side) {
            return sides.put(face, side);
        }

        public void removeSide(Direction face) {
            sides.remove(face);
        }

        public Collection<Side> values() {
            return sides.values();
        }
    }
}
