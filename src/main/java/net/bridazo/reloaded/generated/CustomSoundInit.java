/*
 * Queues ten sound events in a deferred register under the portalmodreloaded namespace, and each
 * registry name equals the path of the ResourceLocation inside its SoundEvent. The entries are
 * queued in the static initializer. The first access to SOUNDS therefore loads the class and
 * queues all ten entries before anything else can read the register.
 */
package net.bridazo.reloaded.generated;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class CustomSoundInit {

    /**
     * Forge creates the SoundEvents from the suppliers below only once this register is attached
     * to the mod event bus and the sound registry fires.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "portalmodreloaded");

    static {
        // The returned registry objects are discarded, so lookups go by name. A mismatch between
        // the two string copies in one entry would make the registry name and the event's own
        // location differ.
        SOUNDS.register(
                "custom.1hello_subject",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.1hello_subject"))
        );

        SOUNDS.register(
                "custom.2welcome_to_human_storage",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.2welcome_to_human_storage"))
        );

        SOUNDS.register(
                "custom.3federal_reg_resault_in_side_effects",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.3federal_reg_resault_in_side_effects"))
        );

        SOUNDS.register(
                "custom.4do_not_hesitate_to_write_then_down",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.4do_not_hesitate_to_write_then_down"))
        );

        SOUNDS.register(
                "custom.5this_vacum_tube",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.5this_vacum_tube"))
        );

        SOUNDS.register(
                "custom.6good_luck",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.6good_luck"))
        );

        SOUNDS.register(
                "custom.cube_woosh",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.cube_woosh"))
        );

        SOUNDS.register(
                "custom.portal_invalid_surface3",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.portal_invalid_surface3"))
        );

        SOUNDS.register(
                "custom.testend",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.testend"))
        );

        SOUNDS.register(
                "custom.teststart",
                () -> new SoundEvent(new ResourceLocation("portalmodreloaded", "custom.teststart"))
        );
    }

    /**
     * No instances are made; the class only holds the static register.
     */
    private CustomSoundInit() {
    }

}
