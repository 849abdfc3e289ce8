// Stand-in for the base mod's PortalRenderer: draws the client's portals during the world pass; the
// border quad is recorded in the frame record.
package net.bridazo.common.sorted.portal;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Locale;
import net.bridazo.client.render.Shader;
import net.bridazo.core.util.RenderUtil;
import net.minecraft.util.math.vector.Matrix4f;

public class PortalRenderer {
    private static final PortalRenderer INSTANCE = new PortalRenderer();
    /** Client ticks a new portal shows its spawning look. */
    private static final int SPAWNING_TICKS = 10;
    private final Shader borderShader = new Shader("portal_border");

    public static PortalRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * The border in textures/portal/<open|closed>_<colour>[_spawning]: open when the other end is on
     * the client too, spawning for the portal's first client ticks.
     */
    public void renderBorder(PortalEntity portal, Matrix4f view, Matrix4f perspective, Matrix4f matrixStack) {
        boolean open = portal.getGunUUID() != null
                && ClientPortalManager.getInstance().hasFullOrPartial(portal.getGunUUID(), portal.getEnd().other());
        String texture = "textures/portal/" + (open ? "open" : "closed") + "_" + portal.getColor().toLowerCase(Locale.ROOT)
                + (portal.field_70173_aa < SPAWNING_TICKS ? "_spawning" : "");
        RenderUtil.bindTexture(borderShader, "texture", texture, 0);
        RenderSystem.record(String.format(Locale.ROOT, "portal border %s %s at %.2f,%.2f,%.2f facing %s", portal.getGunUUID(),
                portal.getEnd(), portal.func_226277_ct_(), portal.func_226278_cu_(), portal.func_226281_cx_(), portal.getFacing()));
    }
}
