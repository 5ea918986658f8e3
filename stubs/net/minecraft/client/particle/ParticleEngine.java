// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    // Registered through RegisterParticleProvidersEvent while the mod loads, before any client exists.
    private static final Map<ParticleType<?>, SpriteParticleRegistration<?>> REGISTRATIONS = new HashMap<>();

    protected final ClientLevel level;
    private final TextureAtlas textureAtlas;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level, TextureAtlas textureAtlas) {
        this.level = level;
        this.textureAtlas = textureAtlas;
        this.providers.put(ParticleTypes.BLOCK, new TerrainParticle.Provider());
    }

    // Host-only: the static side of NeoForge's registerSpriteSet.
    public static <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        REGISTRATIONS.put(type, registration);
    }

    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = this.makeParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            this.add(particle);
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleType<?> type = options.getType();
        ParticleProvider<T> provider = (ParticleProvider<T>) this.providers.computeIfAbsent(type, this::createProvider);
        // Types without a registered provider (vanilla ones in the stand-in) make no particle, as in the game.
        return provider == null ? null : provider.createParticle(options, this.level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Nullable
    private ParticleProvider<?> createProvider(ParticleType<?> type) {
        SpriteParticleRegistration<?> registration = REGISTRATIONS.get(type);
        return registration == null ? null : registration.create(this.loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type)));
    }

    // Reads assets/<ns>/particles/<name>.json ("textures": [...]); without one the sprite is named after the type.
    private SpriteSet loadSprites(ResourceLocation typeId) {
        List<ResourceLocation> names = new ArrayList<>();
        String path = "assets/" + typeId.getNamespace() + "/particles/" + typeId.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement texture : json.getAsJsonArray("textures")) {
                    names.add(ResourceLocation.parse(texture.getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle description " + path, e);
        }
        if (names.isEmpty()) {
            names.add(typeId);
        }
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        for (ResourceLocation name : names) {
            sprites.add(this.textureAtlas.getSprite(name));
        }
        return new MutableSpriteSet(sprites);
    }

    public void add(Particle particle) {
        this.particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(this.particles)) {
            particle.tick();
        }
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    // Block break effects (NeoForge: the block's client extension first).
    public void destroy(BlockPos pos, BlockState state) {
        if (!state.isAir()) {
            IClientBlockExtensions.of(state).addDestroyEffects(state, this.level, pos, this);
        }
    }

    // Block hit effects (NeoForge: the block's client extension first).
    public void addBlockHitEffects(BlockPos pos, BlockHitResult target) {
        BlockState state = this.level.getBlockState(pos);
        if (!state.isAir()) {
            IClientBlockExtensions.of(state).addHitEffects(state, this.level, target, this);
        }
    }

    // Host-only: the live particles, so they can be read.
    public List<Particle> getParticles() {
        return Collections.unmodifiableList(this.particles);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return this.sprites.get(age * (this.sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return this.sprites.get(random.nextInt(this.sprites.size()));
        }
    }
}
