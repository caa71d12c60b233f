// Stand-in for Minecraft's ParticleEngine: each registered sprite set is bound from its particle definition
// (assets/<ns>/particles/<id>.json) when resources load; a particle is made through its type's provider.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private static final ResourceLocation PARTICLES_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    /** Binds each registered sprite set to the sprites its definition names; a set with no definition stays empty. */
    public void reload(ResourceManager resources) {
        spriteSets.forEach((id, set) -> {
            Optional<Resource> definition = resources.getResource(id.withPath("particles/" + id.getPath() + ".json"));
            if (definition.isEmpty()) {
                System.out.println("[host] particle " + id + " has a sprite set but no particle definition");
                return;
            }
            try (Reader in = new InputStreamReader(definition.get().open(), StandardCharsets.UTF_8)) {
                // Sprites only name the atlas and texture; nothing is loaded or stitched into the
                // particle atlas as in the game.
                set.sprites = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures").asList().stream()
                        .map(JsonElement::getAsString).map(t -> new TextureAtlasSprite(PARTICLES_ATLAS, ResourceLocation.parse(t))).toList();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** One particle of the options' type in the client's level, from its provider; null if the type has none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        // The particle is only returned and not added to the engine as in the game, so nothing
        // ticks or draws it.
        return provider == null ? null : provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
