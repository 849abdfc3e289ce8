// Stand-in for the base mod's main class: registers the base mod's items, the portal entity type and
// sounds on the mod bus, and the base mod's blocks and the rest through CommonInit.
package net.bridazo.core;

import net.bridazo.common.init.CommonInit;
import net.bridazo.common.items.WrenchItem;
import net.bridazo.common.sorted.portal.PortalEntity;
import net.bridazo.common.sorted.portalgun.PortalGun;
import net.bridazo.common.sorted.portalgun.PortalGunISTER;
import net.bridazo.core.init.SoundInit;
import net.minecraft.entity.EntityClassification;
import net.minecraft.entity.EntityType;
import net.minecraft.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(BridaZo.MOD_ID)
public class BridaZo {
    public static final String MOD_ID = "bridazo";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITIES, MOD_ID);
    public static final RegistryObject<Item> WRENCH =
            ITEMS.register("wrench", () -> new WrenchItem(new Item.Properties().func_200917_a(1)));
    public static final RegistryObject<Item> PORTAL_GUN = ITEMS.register("portal_gun",
            () -> new PortalGun(new Item.Properties().func_200917_a(1).setISTER(() -> PortalGunISTER::new)));
    public static final RegistryObject<EntityType<PortalEntity>> PORTAL = ENTITIES.register("portal",
            () -> EntityType.Builder.<PortalEntity>func_220322_a((type, world) -> new PortalEntity(world), EntityClassification.MISC)
                    .func_220321_a(1.0F, 2.0F).func_206830_a(MOD_ID + ":portal"));

    public BridaZo() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        SoundInit.SOUNDS.register(modBus);
        CommonInit.register(modBus);
    }
}
