/*
 * Registers the mod's items in a deferred register under the portalmodreloaded namespace. Five
 * entries wrap the matching ModBlocks entries, calling get() inside their suppliers, so block
 * registration must come first. Blocks with no entry here, such as the gate field, portal surface
 * and region markers, get no item from this class. Every entry except the dirty redirection cube
 * is given ModItemGroup.INSTANCE.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.item.BlockItem;
import net.minecraft.item.Food;
import net.minecraft.item.Item;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.common.sorted.portalgun.PortalGunISTER;
import net.bridazo.reloaded.item.AsbestosItem;
import net.bridazo.reloaded.item.DirtyRedirectionCubeItem;
import net.bridazo.reloaded.item.TemporalAnchorItem;
import net.bridazo.reloaded.item.TimeGateEmitterItem;
import net.bridazo.reloaded.item.TimePortalGunItem;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "portalmodreloaded");

    public static final RegistryObject<Item> TEMPORAL_ANCHOR =
        ITEMS.register("temporal_anchor", () -> new TemporalAnchorItem(
            ModBlocks.TEMPORAL_ANCHOR.get(),
            new Item.Properties().func_200916_a(ModItemGroup.INSTANCE)));

    public static final RegistryObject<Item> TPO_LUNECAST =
        ITEMS.register("tpo_lunecast", () -> new BlockItem(
            ModBlocks.TPO_LUNECAST.get(),
            new Item.Properties().func_200916_a(ModItemGroup.INSTANCE)));

    public static final RegistryObject<Item> TPO_ARBORED_LUNECAST =
        ITEMS.register("tpo_arbored_lunecast", () -> new BlockItem(
            ModBlocks.TPO_ARBORED_LUNECAST.get(),
            new Item.Properties().func_200916_a(ModItemGroup.INSTANCE)));

    public static final RegistryObject<Item> TIME_GATE_EMITTER =
        ITEMS.register("time_gate_emitter", () -> new TimeGateEmitterItem(
            ModBlocks.TIME_GATE_EMITTER.get(),
            new Item.Properties().func_200916_a(ModItemGroup.INSTANCE)));

    public static final RegistryObject<Item> TIME_AUTOPORTAL =
        ITEMS.register("time_autoportal", () -> new BlockItem(
            ModBlocks.TIME_AUTOPORTAL.get(),
            new Item.Properties().func_200916_a(ModItemGroup.INSTANCE)));

    /**
     * The only entry not given ModItemGroup.INSTANCE; it shares the argument 1 with the portal
     * gun.
     */
    public static final RegistryObject<Item> DIRTY_REDIRECTION_CUBE =
        ITEMS.register("dirty_redirection_cube", () -> new DirtyRedirectionCubeItem(
            new Item.Properties().func_200917_a(1)));

    /**
     * The Food builder receives 1 and 0.0f plus two argument-less calls; the rest of the item's
     * behaviour comes from AsbestosItem.
     */
    public static final RegistryObject<Item> ASBESTOS =
        ITEMS.register("asbestos", () -> new AsbestosItem(
            new Item.Properties()
                .func_200916_a(ModItemGroup.INSTANCE)
                .func_221540_a(new Food.Builder()
                    .func_221456_a(1)
                    .func_221454_a(0.0f)
                    .func_221455_b()
                    .func_221453_d())));

    /**
     * Registered as triple_portal_gun although the field is TIME_PORTAL_GUN, so lookups by name
     * must use triple_portal_gun. The outer supplier returns a constructor reference, so
     * PortalGunISTER is only built when that reference is invoked.
     */
    public static final RegistryObject<Item> TIME_PORTAL_GUN =
        ITEMS.register("triple_portal_gun", () -> new TimePortalGunItem(
            new Item.Properties()
                .func_200917_a(1)
                .func_200916_a(ModItemGroup.INSTANCE)
                .setISTER(() -> PortalGunISTER::new)));

    private ModItems() {}
}
