/*
 * Registers client-side rendering on the mod event bus when client setup fires. Three blocks get
 * the render type returned by RenderType.func_228645_f_, and the dirty redirection cube entity
 * type is drawn by DirtyRedirectionCubeRenderer. Binding AutoPortalTER to the time autoportal tile
 * entity is deferred through enqueueWork, which Forge runs on the main thread after the parallel
 * setup phase rather than on the setup worker.
 */
package net.bridazo.reloaded.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.RenderTypeLookup;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.bridazo.common.sorted.autoportal.AutoPortalTER;
import net.bridazo.reloaded.registry.ModBlocks;
import net.bridazo.reloaded.registry.ModEntities;
import net.bridazo.reloaded.registry.ModTileEntities;

@Mod.EventBusSubscriber(modid = "portalmodreloaded", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {

    /**
     * Private constructor, because the class holds only static event handlers and is not
     * instantiated here.
     */
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        RenderTypeLookup.setRenderLayer(ModBlocks.TIME_PORTAL_SURFACE.get(), RenderType.func_228645_f_());
        RenderTypeLookup.setRenderLayer(ModBlocks.TIME_GATE_FIELD.get(), RenderType.func_228645_f_());
        RenderTypeLookup.setRenderLayer(ModBlocks.TIME_GATE_EMITTER.get(), RenderType.func_228645_f_());
        RenderingRegistry.registerEntityRenderingHandler(
                ModEntities.DIRTY_REDIRECTION_CUBE.get(),
                DirtyRedirectionCubeRenderer::new
        );
        event.enqueueWork(ClientSetup::bindTimeAutoPortalRenderer);
    }

    private static void bindTimeAutoPortalRenderer() {
        ClientRegistry.bindTileEntityRenderer(
                ModTileEntities.TIME_AUTOPORTAL.get(),
                AutoPortalTER::new
        );
    }
}
