// Stand-in for Glacier's RedirectionCube (glacier:redirection_cube), a cube kind of the base mod's add-on.
package net.bridazo.common.sorted.cube.glacier;

import net.bridazo.common.sorted.cube.Cube;
import net.minecraft.entity.EntityType;
import net.minecraft.world.World;

public class RedirectionCube extends Cube {
    public RedirectionCube(EntityType<? extends RedirectionCube> type, World world) {
        super(type, world);
    }
}
