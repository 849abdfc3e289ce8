// The host's game: loads the mods once (as Forge does), makes an integrated server with an overworld
// and one player of permission level 2 logged in through the integrated client, and turns console
// lines into the calls and events the game makes for them. Start and the tests both run through it.
package host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import net.bridazo.common.sorted.portalgun.PortalGunModifyRecipe;
import net.bridazo.core.config.BridaZoConfigManager;
import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.settings.GraphicsFanciness;
import net.minecraft.client.settings.PointOfView;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.Food;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.NetworkManager;
import net.minecraft.potion.EffectInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

public final class Game {
    private static ModLoader loader;
    public final MinecraftServer server;
    public final ServerWorld world;
    public final Minecraft client = Minecraft.func_71410_x();
    private final NetworkManager connection;
    private final List<String> output = new ArrayList<>();
    private Screen shownScreen;
    private Vector3d syncedPosition;

    private Game() {
        GLFW.releaseAll();
        server = new MinecraftServer(message -> output.add("[console] " + message.getString()));
        world = server.func_241755_D_();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.func_195571_aL().func_197054_a()));
        connection = new NetworkManager(client, (message, actionBar) ->
                client.chat.add((actionBar ? "[action bar] " : "[chat] ") + message.getString()));
        ServerPlayerEntity player = new ServerPlayerEntity(server, world, "Player");
        player.setPermissionLevel(2);
        player.field_71075_bZ.field_75100_b = true;
        player.func_70080_a(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        connection.setPlayer(player);
        client.setConnection(connection);
        client.field_71441_e = new ClientWorld(world);
        client.field_71439_g = new ClientPlayerEntity(client.field_71441_e, "Player");
        client.field_71462_r = null;
        server.func_184103_al().login(player);
        settle();
    }

    /** Loads the mods on the first call, then starts a new world with the player logged in. */
    public static synchronized Game start() {
        if (loader == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            loader = new ModLoader();
            try {
                loader.load();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Game();
    }

    public ServerPlayerEntity player() {
        return connection.player();
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        line = line.trim();
        try {
            if (line.startsWith("/")) {
                server.func_195571_aL().func_197059_a(player().func_195051_bN(), line);
            } else if (!line.isEmpty()) {
                input(line.split("\\s+"));
            }
        } catch (RuntimeException e) {
            output.add("[error] " + e);
        }
        settle();
        List<String> printed = new ArrayList<>(output);
        output.clear();
        return printed;
    }

    private void input(String[] words) {
        switch (words[0]) {
            case "console":
                server.func_195571_aL().func_197059_a(server.func_195573_aM(),
                        String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
                break;
            case "tick":
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                break;
            case "hold":
                setHeld(player().field_71071_by.field_70461_c, words, true);
                break;
            case "offhand":
                setHeld(0, words, false);
                break;
            case "slot":
                player().field_71071_by.field_70461_c = Integer.parseInt(words[1]);
                break;
            case "look":
                setRotation(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "aim":
                aim(blockPos(words, 1), words.length > 4 ? face(words[4]) : null);
                break;
            case "key":
                GLFW.setKey(key(words[1]), "down".equals(words[2]));
                break;
            case "sneak":
                GLFW.setKey(GLFW.GLFW_KEY_LEFT_SHIFT, "on".equals(words[1]));
                player().func_226284_e_("on".equals(words[1]));
                client.field_71439_g.func_226284_e_("on".equals(words[1]));
                break;
            case "use":
            case "attack":
            case "middle":
                if (words.length > 3) aim(blockPos(words, 1), words.length > 4 ? face(words[4]) : null);
                int button = "use".equals(words[0]) ? 1 : "attack".equals(words[0]) ? 0 : 2;
                syncClientTarget();
                client.mouseHelper.mouseButton(button, GLFW.GLFW_PRESS, 0);
                settle();
                client.mouseHelper.mouseButton(button, GLFW.GLFW_RELEASE, 0);
                break;
            case "press":
            case "release":
                syncClientTarget();
                client.mouseHelper.mouseButton(mouseButton(words[1]),
                        "press".equals(words[0]) ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
                break;
            case "scroll":
                syncClientTarget();
                client.mouseHelper.scroll(Double.parseDouble(words[1]));
                break;
            case "eat":
                ItemStack food = player().func_184614_ca();
                // As the game starts eating only food that is always edible or when the player is hungry.
                Food kind = food.func_77973_b().func_219967_s();
                if (kind == null || !kind.func_221468_d() && player().func_71024_bL().func_75116_a() >= 20) {
                    output.add("[error] cannot eat " + food);
                    break;
                }
                player().field_71071_by.field_70462_a.set(player().field_71071_by.field_70461_c,
                        food.func_77973_b().func_77654_b(food, world, player()));
                break;
            case "frame":
                syncClient();
                output.addAll(client.field_71460_t.renderFrame(1.0F));
                break;
            case "option":
                if ("graphics".equals(words[1])) client.field_71474_y.field_238330_f_ = GraphicsFanciness.valueOf(words[2].toUpperCase(Locale.ROOT));
                else if ("view".equals(words[1])) client.field_71474_y.setPointOfView(PointOfView.valueOf(words[2].toUpperCase(Locale.ROOT)));
                else if ("crosshair".equals(words[1])) BridaZoConfigManager.CROSSHAIR.set(Boolean.valueOf(words[2]));
                else output.add("[error] unknown option " + words[1]);
                break;
            case "button":
                String text = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                if (client.field_71462_r == null || !client.field_71462_r.clickButton(text)) {
                    output.add("[error] no active button \"" + text + "\"");
                }
                break;
            case "block":
                BlockPos pos = blockPos(words, 1);
                TileEntity tile = world.func_175625_s(pos);
                output.add(world.func_180495_p(pos) + (tile == null ? "" : " " + tile.func_189515_b(new CompoundNBT())));
                break;
            case "reload":
                reload(blockPos(words, 1));
                break;
            case "unload":
                world.unloadChunk(blockPos(words, 1));
                break;
            case "load":
                world.func_217349_x(blockPos(words, 1));
                break;
            case "entities":
                for (Entity entity : world.entities()) output.add(entity.toString());
                break;
            case "tooltip":
                for (ITextComponent line : player().func_184614_ca().func_82840_a(player(), ITooltipFlag.TooltipFlags.NORMAL)) {
                    output.add(line.getString());
                }
                break;
            case "craft":
                craft(words);
                break;
            case "player":
                ServerPlayerEntity player = player();
                output.add(String.format(Locale.ROOT, "%s health=%.1f food=%d pos=%s data=%s", player.func_200200_C_().getString(),
                        player.func_110143_aJ(), player.func_71024_bL().func_75116_a(), player.func_233580_cy_(),
                        player.getPersistentData()));
                for (EffectInstance effect : player.func_70651_bq()) output.add("effect " + effect);
                break;
            case "respawn":
            case "return":
                server.func_184103_al().func_232644_a_(player(), "return".equals(words[0]));
                syncedPosition = null;
                break;
            default:
                output.add("[error] unknown input: " + words[0]);
        }
    }

    /** One game tick: the client tick (input, then its movement to the server), then the server tick. */
    public void tick() {
        // Client and server take turns on one thread here, where the game runs the integrated
        // server on its own thread.
        syncClient();
        client.runTick();
        syncedPosition = player().func_213303_ch();
        server.tick();
        settle();
    }

    /** Runs queued work on both sides and collects what the player was told, heard and saw. */
    private void settle() {
        for (int round = 0; round < 3; round++) {
            server.runScheduledTasks();
            client.runScheduledTasks();
        }
        for (String line : client.chat) output.add(line);
        client.chat.clear();
        for (String sound : world.playedSounds) output.add("[sound] " + sound);
        world.playedSounds.clear();
        for (String particles : world.spawnedParticles) output.add("[particles] " + particles);
        world.spawnedParticles.clear();
        if (client.field_71462_r != shownScreen) {
            shownScreen = client.field_71462_r;
            output.add("[screen] " + (shownScreen == null ? "closed" : shownScreen.func_231171_q_().getString()));
        }
    }

    /** Before a mouse input: the client copy is synced and its look target updated, as each frame does. */
    private void syncClientTarget() {
        syncClient();
        client.field_71460_t.func_78473_a(1.0F);
    }

    /** The client copy of the player follows the server's inventory, and its position after a teleport. */
    private void syncClient() {
        ServerPlayerEntity player = player();
        ClientPlayerEntity mirror = client.field_71439_g;
        for (int slot = 0; slot < player.field_71071_by.field_70462_a.size(); slot++) {
            mirror.field_71071_by.field_70462_a.set(slot, player.field_71071_by.field_70462_a.get(slot));
        }
        mirror.field_71071_by.field_184439_c.set(0, player.field_71071_by.field_184439_c.get(0));
        mirror.field_71071_by.field_70461_c = player.field_71071_by.field_70461_c;
        mirror.field_71075_bZ.field_75100_b = player.field_71075_bZ.field_75100_b;
        mirror.field_71075_bZ.field_75098_d = player.field_71075_bZ.field_75098_d;
        if (!player.func_213303_ch().equals(syncedPosition)) {
            mirror.func_70080_a(player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(),
                    player.field_70177_z, player.field_70125_A);
            syncedPosition = player.func_213303_ch();
        }
    }

    private void setHeld(int slot, String[] words, boolean mainHand) {
        ResourceLocation id = new ResourceLocation(words[1]);
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), words.length > 2 ? Integer.parseInt(words[2]) : 1);
        if (mainHand) {
            player().field_71071_by.field_70462_a.set(slot, stack);
        } else {
            player().field_71071_by.field_184439_c.set(0, stack);
        }
    }

    private void setRotation(float yaw, float pitch) {
        for (Entity entity : new Entity[] {player(), client.field_71439_g}) {
            entity.field_70177_z = entity.field_70126_B = yaw;
            entity.field_70125_A = entity.field_70127_C = pitch;
        }
    }

    /** Turns the player to look at the centre of a block face (the face towards the player by default). */
    private void aim(BlockPos pos, Direction face) {
        Vector3d eyes = player().func_174824_e(1.0F);
        Vector3d centre = Vector3d.func_237489_a_(pos);
        if (face == null) {
            Vector3d away = eyes.func_178788_d(centre);
            face = Direction.func_176737_a((float) away.field_72450_a, (float) away.field_72448_b, (float) away.field_72449_c);
        }
        Vector3d target = centre.func_72441_c(face.func_82601_c() * 0.5D, face.func_96559_d() * 0.5D, face.func_82599_e() * 0.5D);
        Vector3d look = target.func_178788_d(eyes);
        double length = Math.sqrt(look.func_189985_c());
        setRotation((float) Math.toDegrees(Math.atan2(-look.field_72450_a, look.field_72449_c)),
                (float) Math.toDegrees(-Math.asin(look.field_72448_b / length)));
    }

    /** As a chunk reload does: the tile entity at pos is saved and replaced by a new one loaded from that. */
    private void reload(BlockPos pos) {
        TileEntity saved = world.func_175625_s(pos);
        if (saved == null) {
            output.add("[error] no tile entity at " + pos);
            return;
        }
        BlockState state = world.func_180495_p(pos);
        TileEntity loaded = state.createTileEntity(world);
        loaded.func_230337_a_(state, saved.func_189515_b(new CompoundNBT()));
        saved.func_145843_s();
        world.func_175690_a(pos, loaded);
    }

    private void craft(String[] words) {
        CraftingInventory grid = new CraftingInventory(3, 3);
        for (int slot = 0; slot < 9 && slot + 1 < words.length; slot++) {
            if ("-".equals(words[slot + 1])) continue;
            ResourceLocation id = new ResourceLocation(words[slot + 1]);
            ItemStack stack = id.equals(player().func_184614_ca().func_77973_b().getRegistryName())
                    ? player().func_184614_ca().func_77946_l() : new ItemStack(ForgeRegistries.ITEMS.getValue(id));
            grid.func_70299_a(slot, stack);
        }
        // Only this one recipe is tried, unlike the game's crafting, which looks through every
        // registered recipe.
        PortalGunModifyRecipe recipe = new PortalGunModifyRecipe();
        if (!recipe.matches(grid, world)) {
            output.add("[craft] no recipe");
            return;
        }
        ItemStack result = recipe.assemble(grid);
        output.add("[craft] " + result);
        player().field_71071_by.field_70462_a.set(player().field_71071_by.field_70461_c, result);
    }

    private static BlockPos blockPos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static Direction face(String name) {
        for (Direction direction : Direction.values()) {
            if (direction.func_176610_l().equals(name)) return direction;
        }
        throw new IllegalArgumentException("unknown face " + name);
    }

    private static int mouseButton(String name) {
        return "left".equals(name) ? 0 : "right".equals(name) ? 1 : 2;
    }

    private static int key(String name) {
        switch (name) {
            case "w": return GLFW.GLFW_KEY_W;
            case "a": return GLFW.GLFW_KEY_A;
            case "s": return GLFW.GLFW_KEY_S;
            case "d": return GLFW.GLFW_KEY_D;
            case "space": return GLFW.GLFW_KEY_SPACE;
            case "shift": return GLFW.GLFW_KEY_LEFT_SHIFT;
            case "alt": return GLFW.GLFW_KEY_LEFT_ALT;
            case "ctrl": return GLFW.GLFW_KEY_LEFT_CONTROL;
            default: throw new IllegalArgumentException("unknown key " + name);
        }
    }
}
