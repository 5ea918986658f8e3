// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

// Particles are made by their providers and ticked; the stand-in draws none.
public class ParticleEngine {
    // Filled through RegisterParticleProvidersEvent while the mod loads, before any client exists.
    private static final TextureAtlas PARTICLE_ATLAS = new TextureAtlas(ResourceLocation.withDefaultNamespace("textures/atlas/particles.png"));
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>(Map.of(ParticleTypes.BLOCK, new TerrainParticle.Provider()));

    private final ClientLevel level;
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    // Host-only: the static side of NeoForge's registerSpriteSet.
    public static <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        PROVIDERS.put(type, registration.create(loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type))));
    }

    // Reads assets/<ns>/particles/<name>.json: "textures": ["ns:name"] are textures/particle/name.png.
    private static SpriteSet loadSprites(ResourceLocation typeId) {
        String path = "assets/" + typeId.getNamespace() + "/particles/" + typeId.getPath() + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (Reader reader = new InputStreamReader(ParticleEngine.class.getClassLoader().getResourceAsStream(path), StandardCharsets.UTF_8)) {
            for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                sprites.add(PARTICLE_ATLAS.getSprite(ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "particle/" + name.getPath())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
        return new SpriteSet(sprites);
    }

    // Types without a provider (vanilla ones in the stand-in) make no particle, as in the game.
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> void createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) PROVIDERS.get(options.getType());
        if (provider != null) {
            this.particles.add(provider.createParticle(options, this.level, x, y, z, xSpeed, ySpeed, zSpeed));
        }
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(this.particles)) {
            particle.tick();
        }
        this.particles.removeIf(particle -> !particle.isAlive());
    }

    // Block break effects (NeoForge: the block's client extension first).
    public void destroy(BlockPos pos, BlockState state) {
        IClientBlockExtensions.of(state).addDestroyEffects(state, this.level, pos, this);
    }

    // Block hit effects (NeoForge: the block's client extension first).
    public void addBlockHitEffects(BlockPos pos, BlockHitResult target) {
        BlockState state = this.level.getBlockState(pos);
        IClientBlockExtensions.of(state).addHitEffects(state, this.level, target, this);
    }

    // Host-only: the live particles, so they can be read.
    public List<Particle> getParticles() {
        return this.particles;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
