// Stand-in for the base mod's PortalGunISTER: the portal gun's special item renderer (draws nothing here).
package net.bridazo.common.sorted.portalgun;

import net.minecraft.client.renderer.tileentity.ItemStackTileEntityRenderer;

public class PortalGunISTER extends ItemStackTileEntityRenderer {
}
