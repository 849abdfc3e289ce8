/*
 * Declares the mod's blocks in a deferred register under the portalmodreloaded namespace; each
 * entry is a supplier that builds its block when the register fires, so get() on these objects
 * only works after block registration. TpoLunecastBlock backs two entries that differ only in
 * their MaterialColor, and TimelineMarkerBlock backs both region markers, told apart by the
 * TimelinePeriod passed to it. isTimelineMarker compares a block against both marker entries.
 * ModItems and ModTileEntities read several of these entries inside their own suppliers.
 */
package net.bridazo.reloaded.registry;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.material.MaterialColor;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.bridazo.reloaded.timeline.TemporalAnchorBlock;
import net.bridazo.reloaded.timeline.TimeAutoPortalBlock;
import net.bridazo.reloaded.timeline.TimeGateEmitterBlock;
import net.bridazo.reloaded.timeline.TimeGateFieldBlock;
import net.bridazo.reloaded.timeline.TimePortalSurfaceBlock;
import net.bridazo.reloaded.timeline.TimelineMarkerBlock;
import net.bridazo.reloaded.timeline.TimelinePeriod;
import net.bridazo.reloaded.timeline.TpoLunecastBlock;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "portalmodreloaded");

    /**
     * The Block.Properties chain runs inside the supplier, at registration time rather than when
     * the class loads.
     */
    public static final RegistryObject<Block> TEMPORAL_ANCHOR =
        BLOCKS.register("temporal_anchor", () -> new TemporalAnchorBlock(
            Block.Properties
                .func_200949_a(Material.field_151576_e, MaterialColor.field_151670_w)
                .func_200948_a(2.0f, 6.0f)));

    public static final RegistryObject<Block> TPO_LUNECAST =
        BLOCKS.register("tpo_lunecast", () -> new TpoLunecastBlock(
            Block.Properties
                .func_200949_a(Material.field_151576_e, MaterialColor.field_151677_p)
                .func_200948_a(1.5f, 6.0f)));

    /**
     * Same class, material and strength arguments as TPO_LUNECAST; only the MaterialColor differs.
     */
    public static final RegistryObject<Block> TPO_ARBORED_LUNECAST =
        BLOCKS.register("tpo_arbored_lunecast", () -> new TpoLunecastBlock(
            Block.Properties
                .func_200949_a(Material.field_151576_e, MaterialColor.field_151651_C)
                .func_200948_a(1.5f, 6.0f)));

    public static final RegistryObject<Block> TIME_GATE_EMITTER =
        BLOCKS.register("time_gate_emitter", () -> new TimeGateEmitterBlock(
            Block.Properties
                .func_200949_a(Material.field_151573_f, MaterialColor.field_151668_h)
                .func_200948_a(2.0f, 6.0f)));

    /**
     * Unlike the solid blocks, this entry has no strength call, adds two argument-less property
     * calls and gives a per-state function that returns 8 for every state; TIME_PORTAL_SURFACE
     * follows the same pattern with 12.
     */
    public static final RegistryObject<Block> TIME_GATE_FIELD =
        BLOCKS.register("time_gate_field", () -> new TimeGateFieldBlock(
            Block.Properties
                .func_200949_a(Material.field_151567_E, MaterialColor.field_151651_C)
                .func_200942_a()
                .func_226896_b_()
                .func_235838_a_(state -> 8)));

    public static final RegistryObject<Block> TIME_AUTOPORTAL =
        BLOCKS.register("time_autoportal", () -> new TimeAutoPortalBlock(
            Block.Properties
                .func_200949_a(Material.field_151573_f, MaterialColor.field_151668_h)
                .func_200948_a(1.5f, 6.0f)));

    public static final RegistryObject<Block> TIME_PORTAL_SURFACE =
        BLOCKS.register("time_portal_surface", () -> new TimePortalSurfaceBlock(
            Block.Properties
                .func_200949_a(Material.field_151567_E, MaterialColor.field_151651_C)
                .func_200942_a()
                .func_226896_b_()
                .func_235838_a_(state -> 12)));

    /**
     * Both markers share the class and strength arguments; the TimelinePeriod argument and the
     * MaterialColor are what set them apart.
     */
    public static final RegistryObject<Block> PAST_REGION_MARKER =
        BLOCKS.register("past_region_marker", () -> new TimelineMarkerBlock(
            Block.Properties
                .func_200949_a(Material.field_151576_e, MaterialColor.field_151679_y)
                .func_200948_a(1.5f, 6.0f),
            TimelinePeriod.PAST));

    public static final RegistryObject<Block> FUTURE_REGION_MARKER =
        BLOCKS.register("future_region_marker", () -> new TimelineMarkerBlock(
            Block.Properties
                .func_200949_a(Material.field_151576_e, MaterialColor.field_151676_q)
                .func_200948_a(1.5f, 6.0f),
            TimelinePeriod.FUTURE));

    /**
     * Compares by identity with the registered instances and returns false for null or any other
     * block; it calls get() on both entries, so block registration must have run first.
     */
    public static boolean isTimelineMarker(Block block) {
        return block == PAST_REGION_MARKER.get() || block == FUTURE_REGION_MARKER.get();
    }

    /**
     * Only static registrations live here, so the class is not instantiated.
     */
    private ModBlocks() {}
}
