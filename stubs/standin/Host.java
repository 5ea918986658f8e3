// Stand-in host for Minecraft 1.21.1 / NeoForge 21.1: loads the mod, boots a server and a client without the game.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.brimetra.senderchest.Senderchest;
import com.brimetra.senderchest.client.ClientEvents;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /**
     * Only these six registries get a RegisterEvent, in this order; the game fires one for every
     * registry.
     */
    private static final List<Registry<?>> REGISTRIES = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.SOUND_EVENT);
    private static final List<BuildCreativeModeTabContentsEvent> CREATIVE_TABS = new ArrayList<>();
    private static boolean loaded;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private Host(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    // The mod loads once per JVM, as in the game; every start boots a fresh server and client.
    public static synchronized Host start(Path worldDir) {
        if (!loaded) {
            loadMod();
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(worldDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        PacketDistributor.connect(server);
        Minecraft.start(player);
        return new Host(server, player);
    }

    // FML's part: the mod bus, the @Mod constructor, the @EventBusSubscriber class (ClientEvents, mod bus), then the load events in order.
    private static void loadMod() {
        IEventBus modBus = BusBuilder.builder().build();
        new Senderchest(modBus);
        modBus.register(ClientEvents.class);
        for (Registry<?> registry : REGISTRIES) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // CreativeModeTabs holds the one vanilla tab of the stand-in.
        CREATIVE_TABS.add(modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    public static List<BuildCreativeModeTabContentsEvent> creativeTabs() {
        return CREATIVE_TABS;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            Minecraft.getInstance().tick();
        }
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        Host host = start(Files.createTempDirectory("senderchest-world"));
        host.tick(20);
        host.stop();
        for (Registry<?> registry : REGISTRIES) {
            for (ResourceLocation id : registry.keySet()) {
                if (id.getNamespace().equals(Senderchest.MOD_ID)) {
                    System.out.println(registry.key().location() + ": " + id);
                }
            }
        }
        for (PayloadRegistrar.Registration<?> payload : PayloadRegistrar.all()) {
            System.out.println("payload: " + payload.type().id() + (payload.toServer() ? " (to server" : " (to client")
                    + ", version " + payload.version() + ")");
        }
        for (BuildCreativeModeTabContentsEvent tab : creativeTabs()) {
            for (ItemStack stack : tab.getEntries()) {
                System.out.println("creative tab " + tab.getTabKey().location() + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }
        for (CommandNode<CommandSourceStack> command : host.server.getCommands().getDispatcher().getRoot().getChildren()) {
            List<String> subcommands = new ArrayList<>();
            command.getChildren().forEach(child -> subcommands.add(child.getName()));
            System.out.println("command: /" + command.getName() + " " + subcommands);
        }
        System.exit(0);
    }
}
