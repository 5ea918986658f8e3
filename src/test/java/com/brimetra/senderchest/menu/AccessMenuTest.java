package com.brimetra.senderchest.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.network.AddAccessPlayerPayload;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class AccessMenuTest {
    private static final BlockPos POS = new BlockPos(0, 64, 6);

    private static AbstractContainerMenu menu() {
        return Minecraft.getInstance().player.containerMenu;
    }

    private static void click(int button) {
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu().containerId, button);
    }

    private static void addByName(String name) {
        PacketDistributor.sendToServer(new AddAccessPlayerPayload(menu().containerId, name));
    }

    private static int status() {
        return ((SenderChestAccessMenu) menu()).getStatusCode();
    }

    /** The rows the client menu shows: "+" trusted (lime), "?" pending (yellow), "-" other (gray). */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < SenderChestAccessMenu.VISIBLE_ROWS; row++) {
            ItemStack stack = menu().getSlot(row).getItem();
            if (!stack.isEmpty()) {
                rows.add((stack.is(Items.LIME_DYE) ? "+" : stack.is(Items.YELLOW_DYE) ? "?" : stack.is(Items.GRAY_DYE) ? "-" : "!")
                        + stack.getHoverName().getString());
            }
        }
        return rows;
    }

    /** Dev places a chest, opens it and presses the access button of the cargo menu. */
    private static SenderChestBlockEntity openAccess(TestWorld world) {
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        world.use(world.dev, POS, ItemStack.EMPTY);
        click(SenderChestMenu.BUTTON_ACCESS);
        assertInstanceOf(SenderChestAccessMenu.class, menu());
        return chest;
    }

    /** A player that played here before: a playerdata file and, when named, an entry in the server's profile cache. */
    private static void formerPlayer(TestWorld world, String name, boolean cached) throws IOException {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Path dir = world.host.server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        Files.createDirectories(dir);
        Files.write(dir.resolve(uuid + ".dat"), new byte[0]);
        if (cached) {
            world.host.server.getProfileCache().add(new GameProfile(uuid, name));
        }
    }

    @Test
    void loginsAndFormerPlayersBecomeKnownOncePerWorld() throws IOException {
        TestWorld world = TestWorld.start();
        ServerPlayer alice = world.join("Alice");
        assertTrue(KnownPlayerRegistry.get(world.host.server).snapshot().contains(new KnownPlayerRegistry.Entry(alice.getUUID(), "Alice")));
        formerPlayer(world, "Bob", true);
        openAccess(world);
        assertEquals(List.of("+Dev", "-Alice", "-Bob"), rows());

        formerPlayer(world, "Carol", true);
        click(SenderChestAccessMenu.BUTTON_BACK);
        click(SenderChestMenu.BUTTON_ACCESS);
        assertEquals(List.of("+Dev", "-Alice", "-Bob"), rows());

        world = world.restart();
        world.dev.setPos(POS.getX() + 0.5D, POS.getY(), POS.getZ() + 2.5D);
        world.use(world.dev, POS, ItemStack.EMPTY);
        click(SenderChestMenu.BUTTON_ACCESS);
        assertEquals(List.of("+Dev", "-Alice", "-Bob"), rows());
    }

    @Test
    void importSkipsFilesWithoutCachedNameOrUuid() throws IOException {
        TestWorld world = TestWorld.start();
        formerPlayer(world, "Nameless", false);
        formerPlayer(world, "Dora", true);
        Files.write(world.host.server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve("Eve.dat"), new byte[0]);
        openAccess(world);
        assertEquals(List.of("+Dev", "-Dora"), rows());
    }

    @Test
    void accessMenuTrustsUntrustsAndAddsNames() {
        TestWorld world = TestWorld.start();
        ServerPlayer alice = world.join("Alice");
        SenderChestBlockEntity chest = openAccess(world);
        assertEquals(List.of("+Dev", "-Alice"), rows());

        click(SenderChestAccessMenu.BUTTON_ADD_ROW_BASE + 1);
        assertEquals(List.of("+Alice", "+Dev"), rows());
        assertTrue(chest.isWhitelisted(alice.getUUID()));
        assertEquals(TestWorld.text("message.senderchest.player_added", "Alice"), TestWorld.lastMessage(world.dev));

        click(SenderChestAccessMenu.BUTTON_REMOVE_ROW_BASE);
        assertEquals(List.of("+Dev", "-Alice"), rows());
        assertEquals(TestWorld.text("message.senderchest.player_removed", "Alice"), TestWorld.lastMessage(world.dev));

        addByName("alice");
        addByName("Zed");
        assertEquals(List.of("+Alice", "+Dev", "?Zed"), rows());
        assertEquals(TestWorld.text("message.senderchest.player_added_pending", "Zed"), TestWorld.lastMessage(world.dev));

        click(SenderChestAccessMenu.BUTTON_CONNECTIONS);
        assertInstanceOf(SenderChestConnectionsMenu.class, menu());
        click(SenderChestConnectionsMenu.BUTTON_ACCESS);
        assertEquals(List.of("+Alice", "+Dev", "?Zed"), rows());
        click(SenderChestAccessMenu.BUTTON_BACK);
        assertInstanceOf(SenderChestMenu.class, menu());
    }

    @Test
    void lastTrustedPlayerStaysAndBadNamesAreRefused() {
        TestWorld world = TestWorld.start();
        openAccess(world);
        click(SenderChestAccessMenu.BUTTON_REMOVE_ROW_BASE);
        assertEquals(SenderChestAccessMenu.STATUS_LAST_PLAYER, status());
        assertEquals(List.of("+Dev"), rows());

        for (String bad : List.of("  ", "ABCDEFGHIJKLMNOPQ", "Ze\u0007d")) {
            click(SenderChestAccessMenu.BUTTON_FILTER_ALL);
            addByName(bad);
            assertEquals(SenderChestAccessMenu.STATUS_INVALID_NAME, status(), bad);
        }
        addByName("dev");
        assertEquals(SenderChestAccessMenu.STATUS_ALREADY_ALLOWED, status());
        assertEquals(List.of("+Dev"), rows());
    }

    @Test
    void filtersAndScrollingOverSevenRows() {
        TestWorld world = TestWorld.start();
        for (String name : List.of("P1", "P2", "P3", "P4", "P5", "P6", "P7")) {
            world.join(name);
        }
        openAccess(world);
        addByName("Quinn");
        assertEquals(List.of("+Dev", "?Quinn", "-P1", "-P2", "-P3", "-P4", "-P5"), rows());
        click(SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
        click(SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
        click(SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
        assertEquals(List.of("-P1", "-P2", "-P3", "-P4", "-P5", "-P6", "-P7"), rows());
        click(SenderChestAccessMenu.BUTTON_ADD_ROW_BASE + 6);
        assertEquals(List.of("?Quinn", "-P1", "-P2", "-P3", "-P4", "-P5", "-P6"), rows());
        click(SenderChestAccessMenu.BUTTON_SCROLL_UP);
        assertEquals("+P7", rows().get(0));

        click(SenderChestAccessMenu.BUTTON_FILTER_WHITELISTED);
        assertEquals(List.of("+Dev", "+P7", "?Quinn"), rows());
        click(SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
        assertEquals(List.of("+Dev", "+P7", "?Quinn"), rows());
        click(SenderChestAccessMenu.BUTTON_FILTER_OTHERS);
        assertEquals(List.of("-P1", "-P2", "-P3", "-P4", "-P5", "-P6"), rows());
    }

    @Test
    void pendingNamesTurnIntoPlayersOnRefreshOrFirstUse() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = openAccess(world);
        addByName("Finn");
        addByName("Hal");
        assertEquals(List.of("+Dev", "?Finn", "?Hal"), rows());

        ServerPlayer finn = world.join("FINN");
        click(SenderChestAccessMenu.BUTTON_REFRESH);
        assertEquals(List.of("+Dev", "+FINN", "?Hal"), rows());
        assertTrue(chest.isWhitelisted(finn.getUUID()));

        ServerPlayer hal = world.join("hal");
        world.use(hal, POS, ItemStack.EMPTY);
        assertInstanceOf(SenderChestMenu.class, hal.containerMenu);
        ServerPlayer gus = world.join("Gus");
        world.use(gus, POS, ItemStack.EMPTY);
        assertEquals(TestWorld.text("message.senderchest.access_denied"), TestWorld.lastMessage(gus));

        world.tick(SenderChestBlockEntity.UI_REFRESH_COOLDOWN_TICKS);
        click(SenderChestAccessMenu.BUTTON_REFRESH);
        assertEquals(List.of("+Dev", "+FINN", "+hal", "-Gus"), rows());
        assertTrue(chest.isWhitelisted(hal.getUUID()));
    }
}
