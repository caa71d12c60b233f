// Stand-in for Minecraft's BiomeSource: a fixed biome by id, read from a dimension's generator settings.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class BiomeSource {
    /**
     * Here missing fields fall back to a fixed plains source, while the game's codec dispatches on
     * a required type and a fixed source needs its biome field.
     */
    public static final Codec<BiomeSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("type", "minecraft:fixed").forGetter(BiomeSource::type),
            Codec.STRING.optionalFieldOf("biome", "minecraft:plains").forGetter(BiomeSource::biome)
    ).apply(i, BiomeSource::new));

    private final String type, biome;

    public BiomeSource(String type, String biome) {
        this.type = type;
        this.biome = biome;
    }

    public String type() { return type; }

    /** The biome id everywhere. */
    public String biome() { return biome; }
}
