package com.brimetra.senderchest.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.network.RemoveConnectionPayload;
import com.brimetra.senderchest.network.RenameSenderChestPayload;
import com.brimetra.senderchest.registry.SenderChestRegistry;
import com.brimetra.senderchest.sound.ModSounds;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ConnectionsMenuTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(3, 64, 0);
    private static final BlockPos C = new BlockPos(-3, 64, 0);

    private TestWorld w;
    private SenderChestBlockEntity a;
    private SenderChestBlockEntity b;
    private SenderChestBlockEntity c;

    /** Three chests; A gets rank II through the command and is linked to B, then C, with ender pearls. */
    private void linkThree() {
        w = TestWorld.start();
        a = w.placeChest(w.dev, A);
        b = w.placeChest(w.dev, B);
        c = w.placeChest(w.dev, C);
        standAt(A);
        w.dev.setXRot(40.0F);
        w.host.server.getCommands().performPrefixedCommand(new CommandSourceStack(w.dev), "/senderchest setrank 2");
        for (BlockPos other : List.of(B, C)) {
            w.use(w.dev, A, new ItemStack(Items.ENDER_PEARL));
            w.use(w.dev, other, new ItemStack(Items.ENDER_PEARL));
            assertEquals(TestWorld.text("message.senderchest.pair_success"), TestWorld.lastMessage(w.dev));
        }
    }

    private void standAt(BlockPos pos) {
        w.dev.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D);
        w.dev.setYRot(180.0F);
    }

    /** Right-clicks the chest with an empty hand (cargo menu) and presses Connections (202) on the client. */
    private SenderChestConnectionsMenu openConnections(BlockPos pos) {
        standAt(pos);
        w.use(w.dev, pos, ItemStack.EMPTY);
        return (SenderChestConnectionsMenu) press(202);
    }

    /** The client presses a button; returns the client's open menu. */
    private static AbstractContainerMenu press(int button) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, button);
        return mc.player.containerMenu;
    }

    private static int containerId() {
        return Minecraft.getInstance().player.containerMenu.containerId;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private static List<String> names(SenderChestConnectionsMenu menu) {
        return java.util.stream.IntStream.range(0, menu.getDestinationCount())
                .mapToObj(i -> data(menu, i).getString("Name")).toList();
    }

    /** The GUI data of destination marker i, or of the source marker for -1. */
    private static CompoundTag data(SenderChestConnectionsMenu menu, int i) {
        return SenderChestConnectionsMenu.readGuiData(i < 0 ? menu.getSourceMarker() : menu.getDestinationMarker(i));
    }

    private boolean played(SoundEvent sound) {
        return w.level.playedSounds.stream().anyMatch(s -> s.sound() == sound && s.pos().equals(A));
    }

    @Test
    void connectionsMenuListsRenamesTogglesSelectsRemovesAndSwitches() {
        linkThree();
        openConnections(B);
        send(new RenameSenderChestPayload(containerId(), "  Box 10 "));
        openConnections(C);
        send(new RenameSenderChestPayload(containerId(), "box 2"));
        assertEquals("box 2", c.getSenderChestName());

        SenderChestConnectionsMenu menu = openConnections(A);
        CompoundTag source = data(menu, -1);
        assertEquals("Dev's Senderchest|PLACED|minecraft:overworld", source.getString("Name") + "|"
                + source.getString("State") + "|" + source.getString("Dimension"));
        assertEquals(A, new BlockPos(source.getInt("X"), source.getInt("Y"), source.getInt("Z")));
        assertEquals(List.of("box 2", "Box 10"), names(menu));
        CompoundTag box10 = data(menu, 1);
        assertEquals("AVAILABLE", box10.getString("State"));
        assertEquals("minecraft:overworld", box10.getString("Dimension"));
        assertEquals(B.getX(), box10.getInt("X"));
        assertEquals(b.getSenderChestId().toString(), box10.getString("Uuid"));
        assertEquals(1, menu.getSelectedDestinationIndex());

        // select box 2 (300 + index)
        press(300);
        assertEquals(SenderChestConnectionsMenu.STATUS_DESTINATION_SELECTED, menu.getStatusCode());
        assertEquals(0, menu.getSelectedDestinationIndex());
        assertEquals(c.getSenderChestId(), a.getSelectedDestinationId());

        // toggle remote swaps off: sound and marker
        press(203);
        assertEquals(SenderChestConnectionsMenu.STATUS_REMOTE_DISABLED, menu.getStatusCode());
        assertFalse(a.allowsRemoteSwaps());
        assertTrue(played(ModSounds.REMOTE_SWAPS_OFF.get()));
        assertFalse(data(menu, -1).getBoolean("AllowRemoteSwaps"));

        // remove box 2 through the network: both sides drop it, the pair is remembered as disconnected
        send(new RemoveConnectionPayload(containerId(), c.getSenderChestId().toString()));
        assertEquals(SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVED, menu.getStatusCode());
        assertEquals(List.of("Box 10"), names(menu));
        assertEquals(List.of(b.getSenderChestId()), a.getLinkedChestIds());
        assertEquals(List.of(), c.getLinkedChestIds());
        assertEquals(Set.of(c.getSenderChestId()),
                SenderChestRegistry.get(w.host.server).getDisconnectedPeers(a.getSenderChestId()));

        // buttons 204, 200, 201 open the upgrades, cargo and access menus of the same chest
        assertInstanceOf(SenderChestUpgradesMenu.class, press(204));
        assertTrue(((SenderChestUpgradesMenu) w.dev.containerMenu).isForSenderChest(a));
        press(200); // back to connections from the upgrades menu
        assertInstanceOf(SenderChestMenu.class, press(200));
        press(202);
        assertInstanceOf(SenderChestAccessMenu.class, press(201));
        assertTrue(((SenderChestAccessMenu) w.dev.containerMenu).isForSenderChest(a));
    }

    @Test
    void renameTakesOneToThirtyTwoPrintableCharacters() {
        linkThree();
        SenderChestConnectionsMenu menu = openConnections(A);
        for (String bad : List.of("x".repeat(33), "bad\u0007name", "   ")) {
            send(new RenameSenderChestPayload(containerId(), bad));
            assertEquals(SenderChestConnectionsMenu.STATUS_RENAME_INVALID, menu.getStatusCode(), bad);
            assertEquals("Dev's Senderchest", a.getSenderChestName());
        }
        send(new RenameSenderChestPayload(containerId(), "y".repeat(32)));
        assertEquals(SenderChestConnectionsMenu.STATUS_RENAMED, menu.getStatusCode());
        assertEquals("y".repeat(32), SenderChestRegistry.get(w.host.server).getEntry(a.getSenderChestId()).name());
        // a payload for another container id is dropped
        int serial = menu.getStatusSerial();
        send(new RenameSenderChestPayload(containerId() + 1, "z"));
        assertEquals(serial, menu.getStatusSerial());
        assertEquals("y".repeat(32), a.getSenderChestName());
    }

    @Test
    void toggleAndSelectionWaitOutTheirCooldowns() {
        linkThree();
        SenderChestConnectionsMenu menu = openConnections(A);
        press(203);
        press(203);
        assertEquals(SenderChestConnectionsMenu.STATUS_REMOTE_COOLDOWN, menu.getStatusCode());
        assertFalse(a.allowsRemoteSwaps());
        w.tick(100);
        press(203);
        assertEquals(SenderChestConnectionsMenu.STATUS_REMOTE_ENABLED, menu.getStatusCode());
        assertTrue(a.allowsRemoteSwaps());
        assertTrue(played(ModSounds.REMOTE_SWAPS_ON.get()));

        int other = 1 - menu.getSelectedDestinationIndex();
        press(300 + other);
        assertEquals(SenderChestConnectionsMenu.STATUS_DESTINATION_SELECTED, menu.getStatusCode());
        press(300 + (1 - other));
        assertEquals(SenderChestConnectionsMenu.STATUS_DESTINATION_COOLDOWN, menu.getStatusCode());
        assertEquals(other, menu.getSelectedDestinationIndex());
        w.tick(40);
        press(300 + (1 - other));
        assertEquals(1 - other, menu.getSelectedDestinationIndex());
    }

    @Test
    void removalRefusesBusyChestsAndUnknownConnections() {
        linkThree();
        SenderChestConnectionsMenu menu = openConnections(A);
        send(new RemoveConnectionPayload(containerId(), UUID.randomUUID().toString()));
        assertEquals(SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVE_INVALID, menu.getStatusCode());
        int serial = menu.getStatusSerial();
        send(new RemoveConnectionPayload(containerId(), "not-a-uuid"));
        assertEquals(serial, menu.getStatusSerial());

        // a send (pearls quick-moved into the reservoir, then 201) makes the chests busy
        press(200);
        w.dev.getInventory().setItem(0, new ItemStack(Items.ENDER_PEARL, 4));
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryMouseClick(containerId(), 54, 0, ClickType.QUICK_MOVE, mc.player);
        press(201);
        assertTrue(SenderChestRegistry.get(w.host.server).isBusy(a.getSenderChestId()));
        menu = (SenderChestConnectionsMenu) press(202);
        assertTrue(menu.isSourceBusy());
        UUID target = a.getSelectedDestinationId();
        send(new RemoveConnectionPayload(containerId(), target.toString()));
        assertEquals(SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVE_BUSY, menu.getStatusCode());
        assertTrue(a.isLinkedTo(target));
    }

    @Test
    void refreshDropsEntriesOfChestsNoLongerThereAtMostEveryFortyTicks() {
        linkThree();
        SenderChestConnectionsMenu menu = openConnections(A);
        // the chests' block entities vanish without being packed (the registry is not told)
        SenderChestRegistry registry = SenderChestRegistry.get(w.host.server);
        w.level.removeBlockEntity(B);
        assertEquals("AVAILABLE", data(menu, 0).getString("State"));
        press(202);
        w.level.removeBlockEntity(C);
        press(202);
        assertNull(registry.getEntry(b.getSenderChestId()));
        assertEquals(C, registry.getEntry(c.getSenderChestId()).pos());
        w.tick(40);
        press(202);
        assertNull(registry.getEntry(c.getSenderChestId()));
        for (int i = 0; i < 2; i++) {
            assertEquals("PACKED_OR_UNAVAILABLE", data(menu, i).getString("State"));
        }
        assertEquals(2, a.getConnectionCount());
    }

    @Test
    void aLinkRemovedWhileThePeerIsPackedStaysGoneWhenItIsPlacedAgain() {
        linkThree();
        standAt(B);
        w.dev.gameMode.destroyBlock(B);
        ItemStack packed = w.level.getEntities(null, new AABB(2, 63, -1, 5, 66, 2)).stream()
                .filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().copy()).findFirst().orElseThrow();
        SenderChestConnectionsMenu menu = openConnections(A);
        assertEquals(Set.of("AVAILABLE", "PACKED_OR_UNAVAILABLE"),
                Set.copyOf(List.of(data(menu, 0).getString("State"), data(menu, 1).getString("State"))));
        send(new RemoveConnectionPayload(containerId(), b.getSenderChestId().toString()));
        assertEquals(SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVED, menu.getStatusCode());

        SenderChestBlockEntity placed = w.placeChest(w.dev, new BlockPos(0, 64, 6), packed);
        w.tick(2);
        assertEquals(b.getSenderChestId(), placed.getSenderChestId());
        assertEquals(List.of(), placed.getLinkedChestIds());
        assertEquals(List.of(c.getSenderChestId()), a.getLinkedChestIds());
    }
}
