// Stand-in for Minecraft 1.16.5's RedstoneParticleData: a coloured dust particle.
package net.minecraft.particles;

public class RedstoneParticleData implements IParticleData {
    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    public RedstoneParticleData(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        // Stored as given; Minecraft clamps this value to the range 0.01 to 4.
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return String.format("dust(%.2f,%.2f,%.2f,%.2f)", red, green, blue, alpha);
    }
}
