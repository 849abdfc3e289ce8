/*
 * Shows a paged album of 60 textures, one per page, scaled to fit the screen at 16:9. Init places
 * Previous and Next buttons under the photo, and changePage clamps the page and refreshes the
 * buttons. Render draws a backdrop, the title, the current photo and a page counter. Every
 * position comes from the same three size helpers, so the layout in init and the drawing in render
 * agree.
 */
package net.bridazo.reloaded.client;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.StringTextComponent;

public final class KikiAlbumScreen extends Screen {

    private static final int PHOTO_COUNT = 60;
    private static final int PHOTO_WIDTH = 512;
    private static final int PHOTO_HEIGHT = 288;

    /**
     * Zero-based page index kept within 0..PHOTO_COUNT-1; page 0 shows cat_1.png.
     */
    private int page;

    private Button previousButton;
    private Button nextButton;

    public KikiAlbumScreen() {
        super(new StringTextComponent("60 Pictures of Wrenna's Cat"));
    }

    @Override
    protected void func_231160_c_() {
        int photoWidth = this.getPhotoWidth();
        int x = (this.field_230708_k_ - photoWidth) / 2;
        int y = this.getPhotoY() + this.getPhotoHeight() + 12;
        // Buttons are a third of the photo width, clamped to 48..100; a 227-wide photo gives 75,
        // and Next is right-aligned to the photo's edge.
        int buttonWidth = Math.min(100, Math.max(48, photoWidth / 3));

        this.previousButton = this.func_230480_a_(new Button(
                x,
                y,
                buttonWidth,
                20,
                new StringTextComponent("< Previous"),
                button -> this.changePage(-1)
        ));

        this.nextButton = this.func_230480_a_(new Button(
                x + photoWidth - buttonWidth,
                y,
                buttonWidth,
                20,
                new StringTextComponent("Next >"),
                button -> this.changePage(1)
        ));

        this.updateButtons();
    }

    private void changePage(int delta) {
        // Clamps rather than wrapping: from page 59, Next gives min(59, 60) = 59.
        this.page = Math.max(0, Math.min(PHOTO_COUNT - 1, this.page + delta));
        this.updateButtons();
    }

    private void updateButtons() {
        // field_230693_o_ is true only while a move in that direction stays inside the page range.
        this.previousButton.field_230693_o_ = this.page > 0;
        this.nextButton.field_230693_o_ = this.page < PHOTO_COUNT - 1;
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);

        int photoWidth = this.getPhotoWidth();
        int photoHeight = this.getPhotoHeight();
        int photoX = (this.field_230708_k_ - photoWidth) / 2;
        int photoY = this.getPhotoY();

        // The backdrop extends 5 pixels past the photo on three sides and 22 above it, leaving
        // room for the title drawn at photoY - 16.
        func_238467_a_(matrixStack, photoX - 5, photoY - 22, photoX + photoWidth + 5, photoY + photoHeight + 5, 0xCC111111);
        func_238471_a_(matrixStack, this.field_230712_o_, this.field_230704_d_.getString(), this.field_230708_k_ / 2, photoY - 16, 0xFFFFFF);

        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        Minecraft.func_71410_x().func_110434_K().func_110577_a(this.getPhoto());
        // The whole PHOTO_WIDTH by PHOTO_HEIGHT texture is scaled into the computed box.
        func_238466_a_(matrixStack, photoX, photoY, photoWidth, photoHeight, 0.0F, 0.0F, PHOTO_WIDTH, PHOTO_HEIGHT, PHOTO_WIDTH, PHOTO_HEIGHT);

        func_238471_a_(
                matrixStack,
                this.field_230712_o_,
                (this.page + 1) + " / " + PHOTO_COUNT,
                this.field_230708_k_ / 2,
                photoY + photoHeight + 11,
                0xFFFFFF
        );

        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }

    private int getPhotoWidth() {
        int availableWidth = Math.max(96, this.field_230708_k_ - 48);
        int availableHeight = Math.max(54, this.field_230709_l_ - 112);
        // Smallest of 512, field_230708_k_ minus 48, and 16:9 of field_230709_l_ minus 112; at
        // 320x240 that is min(512, 272, 128*16/9 = 227) = 227.
        return Math.min(PHOTO_WIDTH, Math.min(availableWidth, availableHeight * 16 / 9));
    }

    private int getPhotoHeight() {
        return this.getPhotoWidth() * 9 / 16;
    }

    private int getPhotoY() {
        // Centres the photo plus 36 pixels of controls vertically, but never higher than 28; at
        // height 240 with a 127-high photo, (240-127-36)/2 = 38.
        return Math.max(28, (this.field_230709_l_ - this.getPhotoHeight() - 36) / 2);
    }

    private ResourceLocation getPhoto() {
        return new ResourceLocation("portalmodreloaded", "textures/kiki/album/cat_" + (this.page + 1) + ".png");
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
