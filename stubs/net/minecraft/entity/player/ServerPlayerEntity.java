// Stand-in for Minecraft 1.16.5's ServerPlayerEntity: the server's player, with its permission level,
// its connection to the integrated client and its command source.
package net.minecraft.entity.player;

import net.minecraft.command.CommandSource;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
    public final MinecraftServer field_71133_b;
    public final PlayerInteractionManager field_71134_c = new PlayerInteractionManager(this);
    public NetworkManager connection;
    /**
     * Set only through setPermissionLevel here; Minecraft takes the level from the server's
     * operator list.
     */
    private int permissionLevel;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, String name) {
        super(world, name);
        this.field_71133_b = server;
    }

    public ServerWorld func_71121_q() {
        return (ServerWorld) field_70170_p;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSource func_195051_bN() {
        return new CommandSource(this, func_213303_ch(), func_71121_q(), permissionLevel, func_200200_C_().getString(),
                func_200200_C_(), field_71133_b, message -> func_146105_b(message, false));
    }

    @Override
    public void func_146105_b(ITextComponent message, boolean actionBar) {
        if (connection != null) connection.sendChat(message, actionBar);
    }

    @Override
    public void func_70645_a(DamageSource source) {
        boolean wasAlive = !dead;
        super.func_70645_a(source);
        // Sent on every death; Minecraft sends it only when the showDeathMessages game rule is on.
        if (wasAlive && dead) field_71133_b.func_184103_al().func_232641_a_(source.func_151519_b(this));
    }

    /** copyFrom: a respawn keeps only Forge's PlayerPersisted data; a return from the End keeps everything. */
    public void copyFrom(ServerPlayerEntity old, boolean keepEverything) {
        permissionLevel = old.permissionLevel;
        field_71075_bZ.field_75100_b = old.field_71075_bZ.field_75100_b;
        field_71075_bZ.field_75098_d = old.field_71075_bZ.field_75098_d;
        // The keepInventory game rule is not consulted here, unlike Minecraft.
        if (keepEverything) {
            for (int slot = 0; slot < field_71071_by.field_70462_a.size(); slot++) {
                field_71071_by.field_70462_a.set(slot, old.field_71071_by.field_70462_a.get(slot));
            }
            field_71071_by.field_184439_c.set(0, old.field_71071_by.field_184439_c.get(0));
            field_71071_by.field_70461_c = old.field_71071_by.field_70461_c;
            func_70606_j(old.func_110143_aJ());
            field_71100_bB = old.field_71100_bB;
        }
        if (old.getPersistentData().func_74764_b("PlayerPersisted")) {
            getPersistentData().func_218657_a("PlayerPersisted", old.getPersistentData().func_74775_l("PlayerPersisted").func_74737_b());
        }
    }
}
