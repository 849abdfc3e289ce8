// Stand-in for the base mod's SoundInit: the base mod's sounds.
package net.bridazo.core.init;

import net.bridazo.core.BridaZo;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class SoundInit {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, BridaZo.MOD_ID);
    public static final RegistryObject<SoundEvent> FIZZLER_ACTIVATE = register("fizzler.activate");
    public static final RegistryObject<SoundEvent> FIZZLER_DEACTIVATE = register("fizzler.deactivate");
    public static final RegistryObject<SoundEvent> PORTALGUN_FIRE_PRIMARY = register("portalgun.fire_primary");
    public static final RegistryObject<SoundEvent> PORTALGUN_FIRE_SECONDARY = register("portalgun.fire_secondary");
    public static final RegistryObject<SoundEvent> PORTALGUN_MISS = register("portalgun.miss");
    public static final RegistryObject<SoundEvent> ENTITY_FIZZLE = register("entity.fizzle");
    public static final RegistryObject<SoundEvent> WRENCH_USE = register("wrench.use");
    public static final RegistryObject<SoundEvent> WRENCH_FAIL = register("wrench.fail");

    private SoundInit() {
    }

    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> new SoundEvent(new ResourceLocation(BridaZo.MOD_ID, name)));
    }
}
