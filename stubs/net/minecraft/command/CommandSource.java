// Stand-in for Minecraft 1.16.5's CommandSource: who runs a command, where, at what permission level,
// and where its feedback goes.
package net.minecraft.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

public class CommandSource {
    public static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    @Nullable
    private final Entity entity;
    private final Vector3d pos;
    private final ServerWorld world;
    private final int permissionLevel;
    private final String name;
    private final ITextComponent displayName;
    private final MinecraftServer server;
    private final Consumer<ITextComponent> output;

    public CommandSource(@Nullable Entity entity, Vector3d pos, ServerWorld world, int permissionLevel, String name,
            ITextComponent displayName, MinecraftServer server, Consumer<ITextComponent> output) {
        this.entity = entity;
        this.pos = pos;
        this.world = world;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.output = output;
    }

    @Nullable
    public Entity func_197022_f() {
        return entity;
    }

    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (!(entity instanceof ServerPlayerEntity)) throw REQUIRES_PLAYER.create();
        return (ServerPlayerEntity) entity;
    }

    public ServerWorld func_197023_e() {
        return world;
    }

    public Vector3d func_197036_d() {
        return pos;
    }

    public MinecraftServer func_197028_i() {
        return server;
    }

    public boolean func_197034_c(int level) {
        return permissionLevel >= level;
    }

    /**
     * This stub always sends the error; Minecraft drops error messages when the source has errors
     * or feedback turned off.
     */
    public void func_197021_a(ITextComponent message) {
        output.accept(new StringTextComponent("").func_230529_a_(message).func_240699_a_(TextFormatting.RED));
    }

    /**
     * allowLogging is ignored in this stub; Minecraft also relays logged feedback to operators and
     * the server log, and skips output when feedback is disabled.
     */
    public void func_197030_a(ITextComponent message, boolean allowLogging) {
        output.accept(message);
    }
}
