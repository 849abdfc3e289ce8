/*
 * Sets up the mod when the loader constructs it. The constructor binds each deferred registry
 * (blocks, entities, tile entities, items, effects and sounds) to the mod event bus, subscribes
 * two handlers to that bus, and then registers the network channel. The attribute handler supplies
 * the redirection cube's attribute set. The common-setup handler queues optional-mod detection,
 * whose flags the auto-decay config reads later.
 */
package net.bridazo.reloaded;

import net.minecraft.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.bridazo.common.sorted.cube.Cube;
import net.bridazo.reloaded.autodecay.AutoDecayModSupport;
import net.bridazo.reloaded.generated.CustomSoundInit;
import net.bridazo.reloaded.network.ModNetwork;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.registry.ModEffects;
import net.bridazo.reloaded.registry.ModEntities;
import net.bridazo.reloaded.registry.ModItems;
import net.bridazo.reloaded.registry.ModTileEntities;

@Mod("portalmodreloaded")
public final class BridaZoReloaded {
    public static final String MOD_ID = "portalmodreloaded";

    public BridaZoReloaded() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.BLOCKS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModTileEntities.TILE_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        CustomSoundInit.SOUNDS.register(modBus);

        modBus.addListener(BridaZoReloaded::registerEntityAttributes);
        modBus.addListener(BridaZoReloaded::commonSetup);
        ModNetwork.register();
    }

    private static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.DIRTY_REDIRECTION_CUBE.get(), Cube.createAttributes().func_233813_a_());
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers detection to a queued task; until it runs, the support flags stay
        // false and every optional-mod toggle reads as off.
        event.enqueueWork(AutoDecayModSupport::detectOptionalMods);
    }
}
