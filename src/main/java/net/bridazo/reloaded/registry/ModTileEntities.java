/*
 * Registers tile entity types for the time autoportal and the time gate emitter in a deferred
 * register under the portalmodreloaded namespace. Each type is bound to its tile entity
 * constructor and to one block taken from ModBlocks inside the supplier, so block registration
 * must already have run when these suppliers fire.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.tileentity.TileEntityType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.reloaded.timeline.TimeAutoPortalTileEntity;
import net.bridazo.reloaded.timeline.TimeGateEmitterTileEntity;

public final class ModTileEntities {
    public static final DeferredRegister<TileEntityType<?>> TILE_ENTITIES =
        DeferredRegister.create(ForgeRegistries.TILE_ENTITIES, "portalmodreloaded");

    /**
     * TIME_AUTOPORTAL is the only block listed for this type, and both builders end with the same
     * null argument.
     */
    public static final RegistryObject<TileEntityType<TimeAutoPortalTileEntity>> TIME_AUTOPORTAL =
        TILE_ENTITIES.register("time_autoportal", () -> TileEntityType.Builder.func_223042_a(
            TimeAutoPortalTileEntity::new,
            ModBlocks.TIME_AUTOPORTAL.get()).func_206865_a(null));

    public static final RegistryObject<TileEntityType<TimeGateEmitterTileEntity>> TIME_GATE_EMITTER =
        TILE_ENTITIES.register("time_gate_emitter", () -> TileEntityType.Builder.func_223042_a(
            TimeGateEmitterTileEntity::new,
            ModBlocks.TIME_GATE_EMITTER.get()).func_206865_a(null));

    private ModTileEntities() {}
}
