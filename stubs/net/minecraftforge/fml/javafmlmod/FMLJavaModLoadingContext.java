// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being constructed its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** Called by the loader around a mod's construction. */
    public static FMLJavaModLoadingContext begin() {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(new EventBus());
        CURRENT.set(context);
        return context;
    }

    public static FMLJavaModLoadingContext get() {
        return CURRENT.get();
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
