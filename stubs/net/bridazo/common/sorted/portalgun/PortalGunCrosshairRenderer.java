// Stand-in for the base mod's PortalGunCrosshairRenderer: the portal gun crosshair, two halves in the
// end colours (filled once that end is placed) and, with the CROSSHAIR config, a dot for the last
// placed end. Sheets: bridazo:textures/gui/crosshair/portalgun_crosshair_<dye>.png (66x66: column =
// hollow/filled, row = top/bottom half) and portalgun_crosshair_dots_<dye>.png (33x66: row = end).
package net.bridazo.common.sorted.portalgun;

import com.mojang.blaze3d.matrix.MatrixStack;
import net.bridazo.common.sorted.portal.ClientPortalManager;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.core.BridaZo;
import net.bridazo.core.config.BridaZoConfigManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.item.DyeColor;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;

public class PortalGunCrosshairRenderer {
    private static final int CELL = 33;

    private PortalGunCrosshairRenderer() {
    }

    /** Draws the crosshair of the gun in the player's main hand. */
    public static void render(MatrixStack matrixStack) {
        CompoundNBT tag = heldGun().func_77978_p();
        if (tag == null) tag = new CompoundNBT();
        renderCrosshairPart(matrixStack, PortalEnd.PRIMARY, PortalGun.getLeftDyeColour(tag), true);
        renderCrosshairPart(matrixStack, PortalEnd.SECONDARY, PortalGun.getRightDyeColour(tag), false);
        if (Boolean.TRUE.equals(BridaZoConfigManager.CROSSHAIR.get()) && tag.func_150297_b("LastPortal", 3)) {
            boolean primary = tag.func_74762_e("LastPortal") < 0;
            renderCrosshairDot(matrixStack, primary ? PortalEnd.PRIMARY : PortalEnd.SECONDARY,
                    primary ? PortalGun.getLeftDyeColour(tag) : PortalGun.getRightDyeColour(tag));
        }
    }

    /** One half of the crosshair (the top one for the primary end), filled when that end is placed. */
    public static void renderCrosshairPart(MatrixStack matrixStack, PortalEnd end, DyeColor colour, boolean top) {
        boolean placed = PortalGun.getUUID(heldGun())
                .map(gun -> ClientPortalManager.getInstance().hasFullOrPartial(gun, end)).orElse(false);
        blit(matrixStack, "portalgun_crosshair_" + colour.func_176762_d(), placed ? CELL : 0, top ? 0 : CELL, 2 * CELL);
    }

    /** The dot of the last placed end. */
    public static void renderCrosshairDot(MatrixStack matrixStack, PortalEnd end, DyeColor colour) {
        blit(matrixStack, "portalgun_crosshair_dots_" + colour.func_176762_d(), 0, end == PortalEnd.PRIMARY ? 0 : CELL, CELL);
    }

    private static void blit(MatrixStack matrixStack, String sheet, int u, int v, int sheetWidth) {
        Minecraft minecraft = Minecraft.func_71410_x();
        minecraft.func_110434_K().func_110577_a(new ResourceLocation(BridaZo.MOD_ID, "textures/gui/crosshair/" + sheet + ".png"));
        AbstractGui.func_238463_a_(matrixStack, minecraft.func_228018_at_().func_198107_o() / 2 - CELL / 2,
                minecraft.func_228018_at_().func_198087_p() / 2 - CELL / 2, u, v, CELL, CELL, sheetWidth, 2 * CELL);
    }

    private static ItemStack heldGun() {
        return Minecraft.func_71410_x().field_71439_g.func_184614_ca();
    }
}
