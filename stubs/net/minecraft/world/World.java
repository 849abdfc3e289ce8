// Stand-in for Minecraft 1.16.5's World: a map of block states by position, with tile entities made
// through the block's hooks, entities by id, neighbour notifications, the setBlockState flags
// (1 notify neighbours, 2 send to clients), sounds, block-only ray tracing and collision.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.shapes.ISelectionContext;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.chunk.IChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.world.BlockEvent;

public abstract class World implements IWorld {
    public static final RegistryKey<World> field_234918_g_ =
            RegistryKey.func_240903_a_(new ResourceLocation("dimension"), new ResourceLocation("overworld"));
    private static final IChunk CHUNK = new IChunk() {
    };

    public final boolean field_72995_K;
    public final Random field_73012_v = new Random();
    private final RegistryKey<World> dimension;
    protected final World.Storage storage;
    /** Sounds played in this world, as "id category x y z" lines, for the host to print. */
    public final List<String> playedSounds = new ArrayList<>();
    protected long gameTime;

    protected World(RegistryKey<World> dimension, boolean isRemote, World.Storage storage) {
        this.dimension = dimension;
        this.field_72995_K = isRemote;
        this.storage = storage;
    }

    public RegistryKey<World> func_234923_W_() {
        return dimension;
    }

    @Nullable
    public abstract MinecraftServer func_73046_m();

    public long func_82737_E() {
        return storage.gameTime;
    }

    @Override
    public BlockState func_180495_p(BlockPos pos) {
        BlockState state = storage.blocks.get(pos);
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    @Nullable
    @Override
    public TileEntity func_175625_s(BlockPos pos) {
        return storage.tiles.get(pos);
    }

    public boolean func_175667_e(BlockPos pos) {
        return pos.func_177956_o() >= 0 && pos.func_177956_o() < 256 && !storage.unloaded.containsKey(chunkKey(pos));
    }

    /** getChunk: loads the chunk again if the host unloaded it, with the entities it held. */
    public IChunk func_217349_x(BlockPos pos) {
        // Every position gets the same empty chunk object here, unlike Minecraft, which returns
        // the chunk holding that position.
        List<Entity> held = storage.unloaded.remove(chunkKey(pos));
        if (held != null) {
            for (Entity entity : held) storage.entities.put(entity.func_145782_y(), entity);
        }
        return CHUNK;
    }

    /** Host: unloads the 16 x 16 column holding pos; its entities, players aside, leave until it loads. */
    public void unloadChunk(BlockPos pos) {
        long key = chunkKey(pos);
        List<Entity> held = storage.unloaded.computeIfAbsent(key, unused -> new ArrayList<>());
        for (Entity entity : entities()) {
            if (!(entity instanceof PlayerEntity) && chunkKey(entity.func_233580_cy_()) == key) {
                held.add(entity);
                removeEntityNow(entity);
            }
        }
    }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.func_177958_n() >> 4) << 32) | ((pos.func_177952_p() >> 4) & 0xFFFFFFFFL);
    }

    /** removeBlock */
    public boolean func_217377_a(BlockPos pos, boolean isMoving) {
        // isMoving and any fluid at pos are ignored; Minecraft leaves the fluid's own block, such
        // as water for a waterlogged block, and adds flag 64 when moving.
        return func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
    }

    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        if (!func_175667_e(pos)) return false;
        pos = pos.func_185334_h();
        BlockState old = func_180495_p(pos);
        if (old == state) return false;
        if (state.func_196958_f()) {
            storage.blocks.remove(pos);
        } else {
            storage.blocks.put(pos, state);
        }
        if (!field_72995_K) {
            old.func_177230_c().func_196243_a(old, this, pos, state, false);
        }
        if (state.hasTileEntity() && func_175625_s(pos) == null) {
            TileEntity tile = state.createTileEntity(this);
            if (tile != null) func_175690_a(pos, tile);
        }
        if (!field_72995_K) {
            state.func_177230_c().func_220082_b(state, this, pos, old, false);
        }
        // Only flags 1 and 2 are read, so neighbours' shapes are never updated, while Minecraft
        // asks each neighbour to update its shape unless flag 16 is set.
        if ((flags & 2) != 0) func_184138_a(pos, old, state, flags);
        if ((flags & 1) != 0) func_195593_d(pos, old.func_177230_c());
        return true;
    }

    public void func_175690_a(BlockPos pos, TileEntity tile) {
        tile.func_226984_a_(this, pos);
        storage.tiles.put(pos, tile);
    }

    public void func_175713_t(BlockPos pos) {
        TileEntity tile = storage.tiles.remove(pos);
        if (tile != null) tile.func_145843_s();
    }

    /** notifyBlockUpdate: nothing to send, as the integrated client reads this world's storage. */
    public void func_184138_a(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** notifyNeighborsOfStateChange: Forge's NeighborNotifyEvent, then each neighbour's neighborChanged. */
    public void func_195593_d(BlockPos pos, Block block) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, func_180495_p(pos)))) return;
        // Neighbours are told in Direction.values() order (down, up, north, south, west, east),
        // not Minecraft's order of west, east, down, up, north, south.
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.func_177972_a(direction);
            func_180495_p(neighbour).func_215697_a(this, neighbour, block, pos, false);
        }
    }

    public boolean func_175640_z(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.func_177972_a(direction);
            BlockState state = func_180495_p(neighbour);
            // Only each neighbour's weak power counts here, so power is not carried through a
            // solid block as Minecraft does with strong power.
            if (state.func_177230_c().func_180656_a(state, this, neighbour, direction) > 0) return true;
        }
        return false;
    }

    public boolean func_226660_f_(BlockPos pos) {
        for (int y = pos.func_177956_o() + 1; y < 256; y++) {
            if (func_180495_p(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p())).func_185904_a().func_76230_c()) {
                return false;
            }
        }
        return true;
    }

    public boolean func_226669_j_(Entity entity) {
        AxisAlignedBB box = entity.func_174813_aQ();
        // Only block shapes are checked here; Minecraft also counts the collision boxes of
        // entities such as boats.
        for (AxisAlignedBB solid : collisionBoxes(box)) {
            if (solid.func_72326_a(box)) return false;
        }
        return true;
    }

    private List<AxisAlignedBB> collisionBoxes(AxisAlignedBB area) {
        List<AxisAlignedBB> boxes = new ArrayList<>();
        for (int x = (int) Math.floor(area.field_72340_a); x < Math.ceil(area.field_72336_d); x++) {
            for (int y = (int) Math.floor(area.field_72338_b); y < Math.ceil(area.field_72337_e); y++) {
                for (int z = (int) Math.floor(area.field_72339_c); z < Math.ceil(area.field_72334_f); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = func_180495_p(pos);
                    for (AxisAlignedBB box : state.func_177230_c()
                            .func_220071_b(state, this, pos, ISelectionContext.func_216377_a()).func_197756_d()) {
                        boxes.add(box.func_72317_d(x, y, z));
                    }
                }
            }
        }
        return boxes;
    }

    /** How far a box can move along an axis before block collision shapes stop it. */
    public double clipMovement(AxisAlignedBB box, Direction.Axis axis, double delta) {
        if (delta == 0.0D) return 0.0D;
        AxisAlignedBB swept = box.func_72317_d(axis == Direction.Axis.X ? delta : 0, axis == Direction.Axis.Y ? delta : 0,
                axis == Direction.Axis.Z ? delta : 0);
        AxisAlignedBB area = new AxisAlignedBB(Math.min(box.field_72340_a, swept.field_72340_a),
                Math.min(box.field_72338_b, swept.field_72338_b), Math.min(box.field_72339_c, swept.field_72339_c),
                Math.max(box.field_72336_d, swept.field_72336_d), Math.max(box.field_72337_e, swept.field_72337_e),
                Math.max(box.field_72334_f, swept.field_72334_f));
        for (AxisAlignedBB solid : collisionBoxes(area)) {
            if (axis != Direction.Axis.X && (solid.field_72336_d <= box.field_72340_a || solid.field_72340_a >= box.field_72336_d)) continue;
            if (axis != Direction.Axis.Y && (solid.field_72337_e <= box.field_72338_b || solid.field_72338_b >= box.field_72337_e)) continue;
            if (axis != Direction.Axis.Z && (solid.field_72334_f <= box.field_72339_c || solid.field_72339_c >= box.field_72334_f)) continue;
            double boxMin = axis == Direction.Axis.X ? box.field_72340_a : axis == Direction.Axis.Y ? box.field_72338_b : box.field_72339_c;
            double boxMax = axis == Direction.Axis.X ? box.field_72336_d : axis == Direction.Axis.Y ? box.field_72337_e : box.field_72334_f;
            double solidMin = axis == Direction.Axis.X ? solid.field_72340_a : axis == Direction.Axis.Y ? solid.field_72338_b : solid.field_72339_c;
            double solidMax = axis == Direction.Axis.X ? solid.field_72336_d : axis == Direction.Axis.Y ? solid.field_72337_e : solid.field_72334_f;
            if (delta > 0 && solidMin >= boxMax) {
                delta = Math.min(delta, solidMin - boxMax);
            } else if (delta < 0 && solidMax <= boxMin) {
                delta = Math.max(delta, solidMax - boxMin);
            }
        }
        return delta;
    }

    /** Ray trace against block outlines from start to end; a miss when nothing is hit. */
    public BlockRayTraceResult rayTraceBlocks(Vector3d start, Vector3d end) {
        Vector3d ray = end.func_178788_d(start);
        double length = Math.sqrt(ray.func_189985_c());
        BlockPos current = new BlockPos(start);
        int[] step = {(int) Math.signum(ray.field_72450_a), (int) Math.signum(ray.field_72448_b), (int) Math.signum(ray.field_72449_c)};
        for (int visited = 0; visited < 3 * ((int) length + 3); visited++) {
            BlockRayTraceResult hit = hitBlock(current, start, end);
            if (hit != null) return hit;
            double best = Double.MAX_VALUE;
            int axis = -1;
            double[] origin = {start.field_72450_a, start.field_72448_b, start.field_72449_c};
            double[] direction = {ray.field_72450_a, ray.field_72448_b, ray.field_72449_c};
            int[] cell = {current.func_177958_n(), current.func_177956_o(), current.func_177952_p()};
            for (int i = 0; i < 3; i++) {
                if (step[i] == 0) continue;
                double boundary = step[i] > 0 ? cell[i] + 1 : cell[i];
                double t = (boundary - origin[i]) / direction[i];
                if (t < best) {
                    best = t;
                    axis = i;
                }
            }
            if (axis < 0 || best > 1.0D) break;
            current = current.func_177982_a(axis == 0 ? step[0] : 0, axis == 1 ? step[1] : 0, axis == 2 ? step[2] : 0);
        }
        Vector3d look = ray.func_186678_a(1.0D / Math.max(length, 1.0E-7D));
        return BlockRayTraceResult.func_216352_a(end,
                Direction.func_176737_a((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c),
                new BlockPos(end));
    }

    @Nullable
    private BlockRayTraceResult hitBlock(BlockPos pos, Vector3d start, Vector3d end) {
        BlockState state = func_180495_p(pos);
        BlockRayTraceResult nearest = null;
        double nearestT = Double.MAX_VALUE;
        Vector3d ray = end.func_178788_d(start);
        for (AxisAlignedBB local : state.func_177230_c()
                .func_220053_a(state, this, pos, ISelectionContext.func_216377_a()).func_197756_d()) {
            AxisAlignedBB box = local.func_72317_d(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
            double enter = box.enterFraction(start, ray);
            if (enter < 0.0D || enter >= nearestT) continue;
            // A ray starting inside the block hits it on the face that looks back along the ray.
            if (enter == 0.0D) return new BlockRayTraceResult(start, Direction.func_176737_a((float) -ray.field_72450_a,
                    (float) -ray.field_72448_b, (float) -ray.field_72449_c), pos, true);
            nearestT = enter;
            Vector3d at = start.func_178787_e(ray.func_186678_a(enter));
            Direction face = ray.field_72450_a != 0.0D
                    && Math.abs(at.field_72450_a - (ray.field_72450_a > 0 ? box.field_72340_a : box.field_72336_d)) < 1.0E-7D
                    ? (ray.field_72450_a > 0 ? Direction.WEST : Direction.EAST)
                    : ray.field_72448_b != 0.0D
                    && Math.abs(at.field_72448_b - (ray.field_72448_b > 0 ? box.field_72338_b : box.field_72337_e)) < 1.0E-7D
                    ? (ray.field_72448_b > 0 ? Direction.DOWN : Direction.UP)
                    : (ray.field_72449_c > 0 ? Direction.NORTH : Direction.SOUTH);
            nearest = new BlockRayTraceResult(at, face, pos, false);
        }
        return nearest;
    }

    public void func_184133_a(@Nullable PlayerEntity player, BlockPos pos, SoundEvent sound, SoundCategory category,
            float volume, float pitch) {
        func_184148_a(player, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D,
                sound, category, volume, pitch);
    }

    public void func_184148_a(@Nullable PlayerEntity player, double x, double y, double z, SoundEvent sound,
            SoundCategory category, float volume, float pitch) {
        // The player, volume and pitch are not used and nothing is sent; Minecraft's server sends
        // the sound to nearby players except the one passed.
        playedSounds.add(String.format("%s %s %.1f %.1f %.1f", sound, category.name().toLowerCase(), x, y, z));
    }

    @Nullable
    public Entity func_73045_a(int id) {
        return storage.entities.get(id);
    }

    public List<Entity> entities() {
        return new ArrayList<>(storage.entities.values());
    }

    /** The loaded tile entities, in placement order (the client draws them). */
    public List<TileEntity> tileEntities() {
        return new ArrayList<>(storage.tiles.values());
    }

    public <T extends Entity> List<T> func_217357_a(Class<? extends T> type, AxisAlignedBB box) {
        // No filter is passed, so spectators are included, unlike Minecraft, which leaves them out
        // with EntityPredicates.NOT_SPECTATING.
        return func_175647_a(type, box, null);
    }

    public <T extends Entity> List<T> func_175647_a(Class<? extends T> type, AxisAlignedBB box,
            @Nullable Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : storage.entities.values()) {
            if (type.isInstance(entity) && entity.func_174813_aQ().func_72326_a(box)) {
                T typed = type.cast(entity);
                if (filter == null || filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /** addEntity: Forge's EntityJoinWorldEvent may keep it out. */
    public boolean func_217376_c(Entity entity) {
        // A removed entity still joins here, and one whose id is already stored replaces the old
        // entry, while Minecraft's server world refuses removed entities and UUID duplicates.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
        entity.field_70170_p = this;
        storage.entities.put(entity.func_145782_y(), entity);
        return true;
    }

    /** Takes an entity out of the world at once (unloading or a dimension change). */
    public void removeEntityNow(Entity entity) {
        storage.entities.remove(entity.func_145782_y(), entity);
    }

    /** Ticks every entity and ticking tile entity once, then drops removed entities. */
    protected void tickContents() {
        storage.gameTime++;
        for (Entity entity : new ArrayList<>(storage.entities.values())) {
            if (!entity.field_70128_L) entity.func_70071_h_();
        }
        for (TileEntity tile : new ArrayList<>(storage.tiles.values())) {
            if (tile instanceof net.minecraft.tileentity.ITickableTileEntity && !tile.func_145837_r()
                    && func_175625_s(tile.func_174877_v()) == tile) {
                ((net.minecraft.tileentity.ITickableTileEntity) tile).func_73660_a();
            }
        }
        storage.entities.values().removeIf(entity -> entity.field_70128_L);
    }

    /** What a world's blocks, tile entities and entities are stored in; the integrated client's world shares it. */
    public static final class Storage {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, TileEntity> tiles = new LinkedHashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final Map<Long, List<Entity>> unloaded = new HashMap<>();
        long gameTime;
    }
}
