/*
 * Block subclass that adds nothing to Block and is marked deprecated.
 */
package net.bridazo.reloaded.timeline;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;

@Deprecated
public final class TimePortalSurfaceBlock extends Block {
    public TimePortalSurfaceBlock(AbstractBlock.Properties properties) {
        super(properties);
    }
}
