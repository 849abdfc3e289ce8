// Stand-in for Minecraft 1.16.5's Minecraft: the client singleton with its player, world, open
// screen, settings, renderers and task queue, the integrated connection to the server, the click
// actions (attack, use, pick block) and the client tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderTypeBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetworkManager;
import net.minecraft.resources.IResourceManager;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.MovementInput;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.util.math.EntityRayTraceResult;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.InputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.lwjgl.glfw.GLFW;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final double WALK_PER_TICK = 0.2D;

    @Nullable
    public ClientPlayerEntity field_71439_g;
    @Nullable
    public ClientWorld field_71441_e;
    @Nullable
    public Screen field_71462_r;
    @Nullable
    public RayTraceResult field_71476_x;
    public final GameSettings field_71474_y = new GameSettings();
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameRenderer field_71460_t = new GameRenderer(this);
    /** The mouse: the host's entry for button presses and scrolling. */
    public final MouseHelper mouseHelper = new MouseHelper(this);
    private final MainWindow mainWindow = new MainWindow(427, 240);
    /** Resources are the class path's assets/<namespace>/<path> files. */
    private final IResourceManager resourceManager = location -> Minecraft.class.getClassLoader()
            .getResource("assets/" + location.func_110624_b() + "/" + location.func_110623_a()) != null;
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final RenderTypeBuffers renderTypeBuffers = new RenderTypeBuffers();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private NetworkManager connection;
    /** Chat lines and action bar texts the client received, oldest first, for the host to print. */
    public final List<String> chat = new ArrayList<>();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    @Nullable
    public NetworkManager func_147114_u() {
        return connection;
    }

    public void setConnection(@Nullable NetworkManager connection) {
        this.connection = connection;
    }

    /** getMainWindow */
    public MainWindow func_228018_at_() {
        return mainWindow;
    }

    /** getTextureManager */
    public TextureManager func_110434_K() {
        return textureManager;
    }

    /** getResourceManager */
    public IResourceManager func_195551_G() {
        return resourceManager;
    }

    /** getRenderTypeBuffers */
    public RenderTypeBuffers func_228019_au_() {
        return renderTypeBuffers;
    }

    /** displayGuiScreen: opens the screen at the window's scaled size; null closes the open one. */
    public void func_147108_a(@Nullable Screen screen) {
        field_71462_r = screen;
        if (screen != null) screen.func_231158_b_(this, mainWindow.func_198107_o(), mainWindow.func_198087_p());
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, including tasks queued while running. */
    public void runScheduledTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * Host entry, one client tick: ClientTickEvent START, movement input from the GLFW keys (Forge's
     * InputUpdateEvent may change it) applied to the player, the look target, queued tasks,
     * ClientTickEvent END; then the player's movement goes to the server player as the packet would.
     */
    public void runTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71439_g != null) {
            MovementInput input = readMovementInput();
            MinecraftForge.EVENT_BUS.post(new InputUpdateEvent(field_71439_g, input));
            applyMovement(field_71439_g, input);
        }
        field_71460_t.func_78473_a(1.0F);
        runScheduledTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        ServerPlayerEntity serverPlayer = connection == null ? null : connection.player();
        if (field_71439_g != null && serverPlayer != null) {
            serverPlayer.func_70080_a(field_71439_g.func_226277_ct_(), field_71439_g.func_226278_cu_(),
                    field_71439_g.func_226281_cx_(), field_71439_g.field_70177_z, field_71439_g.field_70125_A);
            serverPlayer.field_70759_as = field_71439_g.field_70759_as;
            serverPlayer.func_226284_e_(field_71439_g.func_225608_bj_());
            serverPlayer.func_145775_I();
        }
        syncHeldItem();
    }

    /** The held item change packet: the server player selects the client's hotbar slot. */
    void syncHeldItem() {
        ServerPlayerEntity player = connection == null ? null : connection.player();
        if (player != null && field_71439_g != null) player.field_71071_by.field_70461_c = field_71439_g.field_71071_by.field_70461_c;
    }

    /** W/S/A/D, space and left shift, as MovementInputFromOptions reads them. */
    private MovementInput readMovementInput() {
        long window = mainWindow.func_198092_i();
        MovementInput input = new MovementInput();
        input.field_187255_c = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
        input.field_187256_d = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;
        input.field_187257_e = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
        input.field_187258_f = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;
        input.field_78901_c = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
        input.field_228350_h_ = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
        input.field_192832_b = (input.field_187255_c ? 1.0F : 0.0F) - (input.field_187256_d ? 1.0F : 0.0F);
        input.field_78902_a = (input.field_187257_e ? 1.0F : 0.0F) - (input.field_187258_f ? 1.0F : 0.0F);
        return input;
    }

    /** Walks WALK_PER_TICK along the player's yaw (strafe positive is left) and sets sneaking. */
    private static void applyMovement(ClientPlayerEntity player, MovementInput input) {
        player.func_226284_e_(input.field_228350_h_);
        double forward = input.field_192832_b;
        double strafe = input.field_78902_a;
        double length = Math.sqrt(forward * forward + strafe * strafe);
        if (length < 1.0E-4D) return;
        double scale = WALK_PER_TICK / Math.max(1.0D, length);
        double yaw = Math.toRadians(player.field_70177_z);
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        player.func_213315_a(new Vector3d((strafe * cos - forward * sin) * scale, 0.0D,
                (forward * cos + strafe * sin) * scale));
    }

    /** A pressed mouse button in game: 0 attacks, 1 uses, the pick-block binding's button picks. */
    void clickMouse(int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            func_147116_af();
        } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            func_147121_ag();
        } else if (button == field_71474_y.field_74322_I.getKey().func_197937_c()) {
            if (field_71439_g != null && !MinecraftForge.EVENT_BUS.post(new InputEvent.ClickInputEvent(2))) {
                func_147112_ai();
            }
        }
    }

    /**
     * clickMouse (attack): Forge's ClickInputEvent, then a left click on the looked-at block on the server,
     * or an empty-handed attack (1 damage) on the looked-at entity.
     */
    private void func_147116_af() {
        if (field_71439_g == null || MinecraftForge.EVENT_BUS.post(new InputEvent.ClickInputEvent(0))) return;
        if (field_71476_x != null && field_71476_x.func_216346_c() == RayTraceResult.Type.BLOCK) {
            BlockRayTraceResult hit = (BlockRayTraceResult) field_71476_x;
            onServer(player -> player.field_71134_c.leftClickBlock(hit.func_216350_a(), hit.func_216354_b()));
        } else if (field_71476_x != null && field_71476_x.func_216346_c() == RayTraceResult.Type.ENTITY) {
            Entity target = ((EntityRayTraceResult) field_71476_x).func_216348_a();
            onServer(player -> target.func_70097_a(new DamageSource("player"), 1.0F));
        }
    }

    /**
     * rightClickMouse (use): Forge's ClickInputEvent, then on the server a use on the looked-at block;
     * when that passes (or no block is looked at) a use of the held item into the air.
     */
    private void func_147121_ag() {
        if (field_71439_g == null || MinecraftForge.EVENT_BUS.post(new InputEvent.ClickInputEvent(1))) return;
        RayTraceResult target = field_71476_x;
        onServer(player -> {
            if (target != null && target.func_216346_c() == RayTraceResult.Type.BLOCK) {
                if (player.field_71134_c.func_219441_a(player, player.field_70170_p, player.func_184614_ca(),
                        Hand.MAIN_HAND, (BlockRayTraceResult) target) != ActionResultType.PASS) {
                    return;
                }
            }
            if (!player.func_184614_ca().func_190926_b()) {
                player.field_71134_c.func_187250_a(player, player.field_70170_p, player.func_184614_ca(), Hand.MAIN_HAND);
            }
        });
    }

    /**
     * middleClickMouse (pick block): selects the hotbar slot that holds the looked-at block's item (in
     * creative also a looked-at entity's picked item); in creative, without one, puts that item in the
     * selected slot.
     */
    private void func_147112_ai() {
        if (field_71439_g == null || field_71441_e == null || field_71476_x == null
                || field_71476_x.func_216346_c() == RayTraceResult.Type.MISS) {
            return;
        }
        boolean entity = field_71476_x.func_216346_c() == RayTraceResult.Type.ENTITY;
        if (entity && !field_71439_g.field_71075_bZ.field_75098_d) return;
        ItemStack picked = entity ? ((EntityRayTraceResult) field_71476_x).func_216348_a().getPickedResult(field_71476_x)
                : new ItemStack(field_71441_e.func_180495_p(((BlockRayTraceResult) field_71476_x).func_216350_a())
                        .func_177230_c().func_199767_j());
        Item item = picked.func_77973_b();
        if (picked.func_190926_b()) return;
        PlayerInventory inventory = field_71439_g.field_71071_by;
        for (int slot = 0; slot < 9; slot++) {
            if (inventory.field_70462_a.get(slot).func_77973_b() == item) {
                inventory.field_70461_c = slot;
                syncHeldItem();
                return;
            }
        }
        if (field_71439_g.field_71075_bZ.field_75098_d) {
            inventory.field_70462_a.set(inventory.field_70461_c, picked);
            int slot = inventory.field_70461_c;
            onServer(player -> player.field_71071_by.field_70462_a.set(slot, picked.func_77946_l()));
        }
    }

    /** Queues work for the server player on the server thread (as a packet from the client would). */
    private void onServer(Consumer<ServerPlayerEntity> work) {
        ServerPlayerEntity player = connection == null ? null : connection.player();
        if (player != null) player.field_71133_b.execute(() -> work.accept(player));
    }
}
