// Stand-in for the base mod's common registration: the blocks (each with its BlockItem), cube entity
// types and their items, and tile entity types of the bridazo namespace, plus the Glacier cubes.
package net.bridazo.common.init;

import java.util.Arrays;
import java.util.function.Supplier;
import net.bridazo.common.sorted.antline.AntlineBlock;
import net.bridazo.common.sorted.antline.AntlineTileEntity;
import net.bridazo.common.sorted.antline.indicator.AntlineIndicatorBlock;
import net.bridazo.common.sorted.antline.indicator.AntlineTimerBlock;
import net.bridazo.common.sorted.antline.indicator.AntlineTimerTileEntity;
import net.bridazo.common.sorted.autoportal.AutoPortalBlock;
import net.bridazo.common.sorted.autoportal.AutoPortalTileEntity;
import net.bridazo.common.sorted.cube.Cube;
import net.bridazo.common.sorted.cube.CubeItem;
import net.bridazo.common.sorted.cube.glacier.RedirectionCube;
import net.bridazo.common.sorted.cubedropper.CubeDropperBlock;
import net.bridazo.common.sorted.cubedropper.CubeDropperTileEntity;
import net.bridazo.common.sorted.door.ChamberDoorBlock;
import net.bridazo.common.sorted.fizzler.FizzlerFieldBlock;
import net.bridazo.common.sorted.panel.PanelBlock;
import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class CommonInit {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "bridazo");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "bridazo");
    public static final DeferredRegister<Item> GLACIER_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "glacier");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITIES, "bridazo");
    public static final DeferredRegister<EntityType<?>> GLACIER_ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITIES, "glacier");
    public static final DeferredRegister<TileEntityType<?>> TILE_ENTITIES =
            DeferredRegister.create(ForgeRegistries.TILE_ENTITIES, "bridazo");

    /** The horizontal facing of frame blocks. */
    private static final DirectionProperty FRAME_FACING = DirectionProperty.func_177712_a("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public static final RegistryObject<Block> CHAMBER_DOOR = block("chamber_door", () -> new ChamberDoorBlock(metal()));
    public static final RegistryObject<Block> PUSH_DOOR = block("push_door", () -> new ChamberDoorBlock(metal()));
    public static final RegistryObject<Block> CUBE_DROPPER = block("cube_dropper", () -> new CubeDropperBlock(metal()));
    public static final RegistryObject<Block> AUTOPORTAL = block("autoportal", () -> new AutoPortalBlock(metal()));
    public static final RegistryObject<Block> FIZZLER_FIELD = block("fizzler_field",
            () -> new FizzlerFieldBlock(AbstractBlock.Properties.func_200945_a(Material.field_151567_E).func_200942_a()));
    public static final RegistryObject<Block> ANTLINE = block("antline",
            () -> new AntlineBlock(AbstractBlock.Properties.func_200945_a(Material.field_151594_q).func_200942_a()));
    public static final RegistryObject<Block> ANTLINE_INDICATOR = block("antline_indicator",
            () -> new AntlineIndicatorBlock(metal()));
    public static final RegistryObject<Block> ANTLINE_TIMER = block("antline_timer", () -> new AntlineTimerBlock(metal()));

    public static final RegistryObject<TileEntityType<CubeDropperTileEntity>> CUBE_DROPPER_TILE = TILE_ENTITIES.register(
            "cube_dropper", () -> TileEntityType.Builder.func_223042_a(CubeDropperTileEntity::new, CUBE_DROPPER.get()).func_206865_a(null));
    public static final RegistryObject<TileEntityType<AutoPortalTileEntity>> AUTOPORTAL_TILE = TILE_ENTITIES.register(
            "autoportal", () -> TileEntityType.Builder.func_223042_a(() -> new AutoPortalTileEntity(CommonInit.AUTOPORTAL_TILE.get()),
                    AUTOPORTAL.get()).func_206865_a(null));
    public static final RegistryObject<TileEntityType<AntlineTileEntity>> ANTLINE_TILE = TILE_ENTITIES.register(
            "antline", () -> TileEntityType.Builder.func_223042_a(AntlineTileEntity::new, ANTLINE.get()).func_206865_a(null));
    public static final RegistryObject<TileEntityType<AntlineTimerTileEntity>> ANTLINE_TIMER_TILE = TILE_ENTITIES.register(
            "antline_timer", () -> TileEntityType.Builder.func_223042_a(AntlineTimerTileEntity::new, ANTLINE_TIMER.get())
                    .func_206865_a(null));

    public static final RegistryObject<EntityType<Cube>> STORAGE_CUBE =
            ENTITIES.register("storage_cube", () -> cubeType(Cube::new, "bridazo:storage_cube"));
    public static final RegistryObject<EntityType<Cube>> COMPANION_CUBE =
            ENTITIES.register("companion_cube", () -> cubeType(Cube::new, "bridazo:companion_cube"));
    public static final RegistryObject<EntityType<Cube>> VINTAGE_CUBE =
            ENTITIES.register("vintage_cube", () -> cubeType(Cube::new, "bridazo:vintage_cube"));
    public static final RegistryObject<EntityType<RedirectionCube>> REDIRECTION_CUBE =
            GLACIER_ENTITIES.register("redirection_cube", () -> cubeType(RedirectionCube::new, "glacier:redirection_cube"));
    public static final RegistryObject<EntityType<Cube>> DIRTY_CUBE =
            GLACIER_ENTITIES.register("dirty_cube", () -> cubeType(Cube::new, "glacier:dirty_cube"));
    public static final RegistryObject<EntityType<Cube>> DIRTY_COMPANION_CUBE =
            GLACIER_ENTITIES.register("dirty_companion_cube", () -> cubeType(Cube::new, "glacier:dirty_companion_cube"));

    static {
        ITEMS.register("storage_cube", () -> new CubeItem(STORAGE_CUBE, new Item.Properties()));
        ITEMS.register("companion_cube", () -> new CubeItem(COMPANION_CUBE, new Item.Properties()));
        ITEMS.register("vintage_cube", () -> new CubeItem(VINTAGE_CUBE, new Item.Properties()));
        GLACIER_ITEMS.register("redirection_cube", () -> new CubeItem(REDIRECTION_CUBE, new Item.Properties()));
        GLACIER_ITEMS.register("dirty_cube", () -> new CubeItem(DIRTY_CUBE, new Item.Properties()));
        GLACIER_ITEMS.register("dirty_companion_cube", () -> new CubeItem(DIRTY_COMPANION_CUBE, new Item.Properties()));

        // Surface materials and their decayed variants, as the auto decay looks them up.
        for (String material : new String[] {"lunecast", "blackplate"}) {
            for (String shape : new String[] {"", "_platform", "_slab", "_stairs"}) {
                for (String prefix : new String[] {"", "vintage_", "arbored_"}) {
                    material(prefix + material + shape);
                }
            }
            material("eroded_" + material);
            material("fractured_" + material);
        }
        for (String name : new String[] {"platform_beam", "rusty_platform_beam", "frame", "iron_frame", "rusty_iron_frame",
                "yellowed_iron_frame", "rusty_yellowed_iron_frame", "metal_frame"}) {
            material(name);
        }
    }

    private CommonInit() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        GLACIER_ITEMS.register(modBus);
        ENTITIES.register(modBus);
        GLACIER_ENTITIES.register(modBus);
        TILE_ENTITIES.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, CommonInit::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        for (Supplier<? extends EntityType<? extends LivingEntity>> type : Arrays.<Supplier<? extends EntityType<? extends LivingEntity>>>asList(
                STORAGE_CUBE, COMPANION_CUBE, VINTAGE_CUBE, REDIRECTION_CUBE, DIRTY_CUBE, DIRTY_COMPANION_CUBE)) {
            event.put(type.get(), Cube.createAttributes().func_233813_a_());
        }
    }

    /** Registers a block and the BlockItem that places it, under the same id. */
    private static RegistryObject<Block> block(String name, Supplier<? extends Block> block) {
        RegistryObject<Block> registered = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }

    /** Lunecast kinds are portalable panels; frames face a horizontal side; the rest are plain blocks. */
    private static void material(String name) {
        block(name, () -> name.contains("lunecast") ? new PanelBlock(stone()) : name.contains("frame") ? new Block(metal()) {
            @Override
            protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
                builder.func_206894_a(FRAME_FACING);
            }
        } : new Block(stone()));
    }

    private static <T extends Cube> EntityType<T> cubeType(EntityType.IFactory<T> factory, String id) {
        return EntityType.Builder.func_220322_a(factory, EntityClassification.MISC).func_220321_a(0.75F, 0.75F).func_206830_a(id);
    }

    private static AbstractBlock.Properties stone() {
        return AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(1.5F, 6.0F);
    }

    private static AbstractBlock.Properties metal() {
        return AbstractBlock.Properties.func_200945_a(Material.field_151573_f).func_200948_a(2.0F, 6.0F);
    }
}
