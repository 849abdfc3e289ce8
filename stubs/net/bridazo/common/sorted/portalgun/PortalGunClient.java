// Stand-in for the base mod's PortalGunClient: the client's gun state, a shot cooldown counted down
// each client tick, and the gun effects the server asked for (kept as lines a test can read); one per
// client world (a new world starts afresh).
package net.bridazo.common.sorted.portalgun;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.bridazo.common.sorted.portal.PortalEnd;
import net.bridazo.core.init.PacketInit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;

public class PortalGunClient {
    private static final long COOLDOWN = 4L;
    private static PortalGunClient instance = new PortalGunClient(null);
    @Nullable
    private final ClientWorld world;
    /** Client ticks until the gun may fire again. */
    private long nextShot;
    /** "animation SHOOT <gun>" and "fail_shot <colour> at <pos> face <face> up <up>" lines, oldest first. */
    public final List<String> effects = new ArrayList<>();

    private PortalGunClient(@Nullable ClientWorld world) {
        this.world = world;
    }

    public static PortalGunClient getInstance() {
        ClientWorld world = Minecraft.func_71410_x().field_71441_e;
        if (instance.world != world) instance = new PortalGunClient(world);
        return instance;
    }

    public void tick() {
        if (nextShot > 0L) nextShot--;
    }

    /** Fires that end of the held gun unless the gun is cooling down. */
    public void shoot(PortalEnd end) {
        if (nextShot > 0L) return;
        nextShot = COOLDOWN;
        PacketInit.INSTANCE.sendToServer(new CPortalGunShotPacket(end));
    }
}
