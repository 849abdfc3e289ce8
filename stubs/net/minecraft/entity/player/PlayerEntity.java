// Stand-in for Minecraft 1.16.5's PlayerEntity: inventory, abilities, food and Forge's player tick
// events. Players also carry the base mod's portal memory (ITeleportable2), as they do in game.
package net.minecraft.entity.player;

import net.bridazo.common.sorted.portal.ITeleportable2;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.inventory.container.PlayerContainer;
import net.minecraft.item.Food;
import net.minecraft.item.ItemStack;
import net.minecraft.util.FoodStats;
import net.minecraft.util.Hand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class PlayerEntity extends LivingEntity implements ITeleportable2 {
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    public final PlayerContainer field_71069_bz = new PlayerContainer();
    public final PlayerAbilities field_71075_bZ = new PlayerAbilities();
    protected FoodStats field_71100_bB = new FoodStats();
    private final String name;
    private int justUsedPortal = -1;

    protected PlayerEntity(World world, String name) {
        super(EntityType.field_200729_aH, world);
        this.name = name;
    }

    @Override
    public ITextComponent func_200200_C_() {
        return new StringTextComponent(name);
    }

    /**
     * The width 0.6, height 1.8 and eye height 1.62 are fixed here whatever the pose; in the game
     * these are only the standing values, and crouching, swimming or sleeping change them.
     */
    @Override
    public float func_213311_cf() {
        return 0.6F;
    }

    @Override
    public float func_213302_cg() {
        return 1.8F;
    }

    @Override
    public float func_70047_e() {
        return 1.62F;
    }

    @Override
    public ItemStack func_184586_b(Hand hand) {
        return hand == Hand.MAIN_HAND ? field_71071_by.func_70448_g() : field_71071_by.field_184439_c.get(0);
    }

    @Override
    public void func_184611_a(Hand hand, ItemStack stack) {
        if (hand == Hand.MAIN_HAND) {
            field_71071_by.field_70462_a.set(field_71071_by.field_70461_c, stack);
        } else {
            field_71071_by.field_184439_c.set(0, stack);
        }
    }

    public FoodStats func_71024_bL() {
        return field_71100_bB;
    }

    /** shouldHeal */
    public boolean func_70996_bM() {
        return func_110143_aJ() > 0.0F && func_110143_aJ() < func_110138_aP();
    }

    public void func_146105_b(ITextComponent message, boolean actionBar) {
    }

    /**
     * Eating only adds the food's hunger and saturation here and shrinks the stack outside
     * creative; the game also plays the eating sound, counts the statistic and applies the food's
     * effects.
     */
    @Override
    public ItemStack func_213357_a(World world, ItemStack stack) {
        Food food = stack.func_77973_b().func_219967_s();
        if (food != null) field_71100_bB.func_75122_a(food.func_221466_a(), food.func_221469_b());
        if (!field_71075_bZ.field_75098_d) stack.func_190918_g(1);
        return stack;
    }

    @Override
    public boolean func_189652_ae() {
        return field_71075_bZ.field_75100_b || super.func_189652_ae();
    }

    @Override
    protected void onDied() {
    }

    @Override
    public void func_70071_h_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.func_70071_h_();
        if (!field_70170_p.field_72995_K && func_70089_S()) field_71100_bB.func_75118_a(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public int getJustUsedPortal() {
        return justUsedPortal;
    }

    @Override
    public void setJustUsedPortal(int portalEntityId) {
        justUsedPortal = portalEntityId;
    }
}
