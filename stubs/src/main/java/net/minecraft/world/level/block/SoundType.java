// Stand-in for Minecraft's SoundType: a block's sound set, named only.
package net.minecraft.world.level.block;

/**
 * Holds only a name, no sounds, volume or pitch.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType FUNGUS = new SoundType("fungus");

    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
