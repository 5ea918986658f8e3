/*
 * Drives the sender chest's client screens the way a player would and checks both what each screen
 * draws and what reaches the chest's block entity. Each test builds a world through TestWorld,
 * opens a screen by using the chest, and then acts only through screen input: clicks at
 * window-local points, typed characters, key presses and scrolls. The shared helpers depend on one
 * another. click turns window-local points into GUI coordinates by centring a window sized for the
 * current screen type. frame advances one tick and renders the open screen, so its returned
 * strings show the state after the preceding input has been handled.
 */
package com.brimetra.senderchest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Each test assigns the world field before any helper uses it, either directly or through
 * linkedChests.
 */
class ScreensTest {
    /**
     * These are GLFW key codes, which Minecraft screens receive through keyPressed.
     */
    private static final int ENTER = 257;
    private static final int BACKSPACE = 259;
    private static final int ESCAPE = 256;
    private static final int END = 269;

    /**
     * This is the world of the running test; frame ticks it, and the assertions read players and
     * chests from it.
     */
    private TestWorld world;

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** Places three chests and links the first one (rank II) to the other two with an ender pearl. */
    private SenderChestBlockEntity[] linkedChests() {
        world = TestWorld.start();
        BlockPos a = new BlockPos(0, 64, 0);
        // The chests stand four blocks apart on one row, and all three belong to dev.
        SenderChestBlockEntity[] chests = {world.placeChest(world.dev, a), world.placeChest(world.dev, a.offset(4, 0, 0)),
                world.placeChest(world.dev, a.offset(8, 0, 0))};
        // The rank is raised before the loop, so both links are made while the first chest is at
        // rank II.
        chests[0].setLinkRankForTesting(2);
        for (int i = 1; i < 3; i++) {
            // Each link uses a pearl on the first chest and then one on the target chest; two
            // rounds should give a connection count of 2, and dev's last message explains the
            // failure otherwise.
            world.use(world.dev, a, new ItemStack(Items.ENDER_PEARL));
            world.use(world.dev, chests[i].getBlockPos(), new ItemStack(Items.ENDER_PEARL));
        }
        assertEquals(2, chests[0].getConnectionCount(), TestWorld.lastMessage(world.dev));
        // This puts dev two blocks south of the first chest's centre, which is at (0.5, 64, 0.5).
        world.dev.setPos(0.5D, 64.0D, 2.5D);
        return chests;
    }

    /** One client tick, then the open screen drawn into an image (saved as PNG when named); gives the drawn texts. */
    private List<String> frame(String png) {
        // The tick comes before drawing, so replies to the previous clicks or keys are already
        // shown in the frame.
        world.tick(1);
        List<String> texts = new ArrayList<>();
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        // The subclass records every string in draw order, duplicates included, so
        // Collections.frequency can show whether a panel was drawn more than once.
        mc().screen.render(new GuiGraphics(image) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                texts.add(text);
                return super.drawString(font, text, x, y, color, dropShadow);
            }
        }, 0, 0, 0.0F);
        if (png != null) {
            try {
                // The directory comes from the build.dir system property, or from "target" when it
                // is unset. If it cannot be created, ImageIO.write fails, and the IOException is
                // rethrown unchecked so the test fails.
                File dir = new File(System.getProperty("build.dir", "target"), "screens");
                dir.mkdirs();
                ImageIO.write(image, "png", new File(dir, png + ".png"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return texts;
    }

    private static String text(String key, Object... args) {
        return TestWorld.text(key, args);
    }

    /** A click at a point of the open screen's window (window-local coordinates), left button unless given. */
    private static void click(double x, double y, int... button) {
        Screen screen = mc().screen;
        // The window size depends on the screen type. SenderChestScreen uses 250 by 214,
        // connections 310 by 326, access 310 by 304, and any other screen, such as upgrades, 310
        // by 268. The window is centred in the GUI with integer division, so click(16, 104) on the
        // cargo screen lands at ((GUI_WIDTH - 250) / 2 + 16, (GUI_HEIGHT - 214) / 2 + 104).
        int w = screen instanceof SenderChestScreen ? 250 : 310;
        int h = screen instanceof SenderChestScreen ? 214 : screen instanceof SenderChestConnectionsScreen ? 326
                : screen instanceof SenderChestAccessScreen ? 304 : 268;
        // With no extra argument the button is 0 (left); the tests pass 1 for a right click.
        screen.mouseClicked((Minecraft.GUI_WIDTH - w) / 2 + x, (Minecraft.GUI_HEIGHT - h) / 2 + y, button.length > 0 ? button[0] : 0);
    }

    private static void shiftClick(double x, double y) {
        // The flag stays set only for the duration of this one click, so later clicks are plain
        // again.
        mc().keyboardHandler.shiftDown = true;
        click(x, y);
        mc().keyboardHandler.shiftDown = false;
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            // Characters go one at a time with no modifiers, as separate keystrokes would.
            mc().screen.charTyped(c, 0);
        }
    }

    private static void key(int keyCode) {
        mc().screen.keyPressed(keyCode, 0, 0);
    }

    private static String rowName(int row) {
        // The row is a slot index of the open menu, and the row's name is the hover name of the
        // stack in that slot.
        return mc().player.containerMenu.getSlot(row).getItem().getHoverName().getString();
    }

    /**
     * This walks one session through all four screens. It covers cargo pearls, renaming, remote
     * swaps, destination choice and removal, the unsaved-name prompt, upgrades, access filters and
     * whitelisting, and finally a send.
     */
    @Test
    void eachScreenOpensDrawsAndSendsWhatItsMenuHandles() {
        SenderChestBlockEntity chest = linkedChests()[0];
        UUID p1 = world.join("P1").getUUID();
        // Six more players, P2 to P7, join, so the access list is longer than one page and can
        // scroll.
        for (int i = 2; i <= 7; i++) {
            world.join("P" + i);
        }

        // Cargo: a right-click with an empty hand opens it
        world.use(world.dev, chest.getBlockPos(), ItemStack.EMPTY);
        assertInstanceOf(SenderChestScreen.class, mc().screen);
        world.dev.getInventory().setItem(0, new ItemStack(Items.ENDER_PEARL, 16));
        world.dev.getInventory().setItem(1, new ItemStack(Items.ENDER_PEARL, 16));
        List<String> texts = frame("cargo");
        assertEquals(1, Collections.frequency(texts, text("gui.senderchest.access_button")));   // the panel is drawn once a frame
        assertTrue(texts.containsAll(List.of("Dev's Senderchest", text("gui.senderchest.tab_connections"),
                text("gui.senderchest.access_button"), text("gui.senderchest.connection_status.available"),
                text("gui.senderchest.pearl_capacity", 0, 160), "2/5")), texts.toString());
        click(16, 198);                           // pick up the 16 pearls of hotbar slot 0
        click(16, 104);                           // left click on the reservoir: all in
        assertEquals(16, chest.getPearlCount());
        shiftClick(16, 104);                      // shift: all back to the inventory
        assertEquals(0, chest.getPearlCount());
        // All 32 pearls, from two stacks of 16, are back in dev's inventory after the shift click.
        assertEquals(32, world.dev.getInventory().items.stream().filter(s -> s.is(Items.ENDER_PEARL)).mapToInt(ItemStack::getCount).sum());
        // Picking up the stack, right-clicking once and clicking slot 0 again leaves one pearl in
        // the reservoir and puts the rest back.
        click(16, 198);
        click(16, 104, 1);                        // right click with pearls: one in
        click(16, 198);
        assertEquals(1, chest.getPearlCount());
        assertTrue(frame(null).contains(text("gui.senderchest.pearl_capacity", 1, 160)));

        // Connections: rename by typing and Enter, remote toggle, select a row, X and confirm
        click(200, 25);
        assertInstanceOf(SenderChestConnectionsScreen.class, mc().screen);
        texts = frame("connections");
        assertEquals(1, Collections.frequency(texts, text("gui.senderchest.this_senderchest")));
        assertTrue(texts.containsAll(List.of(text("gui.senderchest.this_senderchest"), text("gui.senderchest.remote_swaps_on"),
                text("gui.senderchest.link_rank", "II"), text("gui.senderchest.connection_status.available"))), texts.toString());
        // Seventeen backspaces clear "Dev's Senderchest", which has exactly 17 characters.
        for (int i = 0; i < 17; i++) {
            key(BACKSPACE);
        }
        type("Vault");
        key(ENTER);
        assertEquals("Vault", chest.getSenderChestName());
        assertTrue(frame(null).contains(text("message.senderchest.renamed", "Vault")));
        click(200, 112);
        assertFalse(chest.allowsRemoteSwaps());
        assertTrue(frame(null).contains(text("message.senderchest.remote_swaps_disabled")));
        SenderChestConnectionsMenu connections = (SenderChestConnectionsMenu) mc().player.containerMenu;
        // There are two destinations, so 1 minus the selected index is the other row. A row starts
        // at y = 158 + row * 34, so row 1 is clicked at y 196.
        int other = 1 - connections.getSelectedDestinationIndex();
        String otherId = SenderChestConnectionsMenu.readGuiData(connections.getDestinationMarker(other)).getString("Uuid");
        click(100, 158 + other * 34 + 4);
        assertEquals(otherId, chest.getSelectedDestinationId().toString());
        assertTrue(frame(null).contains(text("message.senderchest.destination_selected")));
        // After the selection changes, the row to remove is the one that was selected at first, so
        // only otherId should remain.
        int remove = 1 - connections.getSelectedDestinationIndex();
        click(240, 158 + remove * 34 + 15);       // the row's X
        assertTrue(frame("connections-remove").contains(text("gui.senderchest.confirm_connection_remove_title")));
        click(100, 170);                          // confirm
        assertEquals(List.of(otherId), chest.getLinkedChestIds().stream().map(Object::toString).toList());
        assertTrue(frame(null).contains(text("message.senderchest.connection_removed")));
        // The count before the click makes get(played) the first sound played by the Copy UUID
        // click.
        int played = mc().getSoundManager().getPlayed().size();
        // After the removal only row 0 is left, so its Copy UUID button sits at y 158 + 15.
        click(265, 158 + 15);                     // the remaining row's Copy UUID
        assertEquals(otherId, mc().keyboardHandler.getClipboard());
        assertEquals("minecraft:ui.button.click", mc().getSoundManager().getPlayed().get(played).getLocation().toString());
        assertTrue(frame(null).contains(text("message.senderchest.uuid_copied")));

        // leaving with a typed, unsaved name asks first; Discard restores it and goes on to the upgrades
        click(100, 70);                           // the name field
        type("!");
        // Clicking the Upgrades tab with "!" typed and unsaved shows the prompt instead of
        // switching screens.
        click(230, 35);
        assertTrue(frame("connections-unsaved").contains(text("gui.senderchest.unsaved_name_title")));
        assertInstanceOf(SenderChestConnectionsScreen.class, mc().screen);
        // The coordinates are offsets inside the prompt. Choosing Discard keeps the saved name
        // "Vault" and continues to the upgrades screen.
        click(43 + 82 + 5, 84 + 55);              // Discard
        assertEquals("Vault", chest.getSenderChestName());

        // Upgrades: family choice, upgrade with confirm, back
        assertInstanceOf(SenderChestUpgradesScreen.class, mc().screen);
        texts = frame("upgrades");
        assertEquals(1, Collections.frequency(texts, text("gui.senderchest.connections_upgrade")));
        assertTrue(texts.containsAll(List.of(text("gui.senderchest.upgrades_title"), text("gui.senderchest.connections_upgrade"),
                text("gui.senderchest.upgrade_cost", 0, 20))), texts.toString());
        // The inventory slots are 18 apart, at x 82 and x 100, so the two 16-pearl stacks go in
        // one after the other.
        shiftClick(82, 240);                      // both pearl stacks into the upgrade slots
        shiftClick(100, 240);
        // The family is chosen at y 86, then the one at y 60 is chosen again before Upgrade, so
        // the confirmed upgrade is the rank step from II to III.
        click(60, 86);
        assertTrue(frame(null).contains(text("gui.senderchest.dimensional_cost_compact", 31, 30, 0, 1)));
        click(60, 60);
        click(240, 128);
        assertTrue(frame("upgrades-confirm").contains(text("gui.senderchest.upgrade_confirm_body", "II", "III", 20)));
        click(29 + 41 + 5, 90 + 58 + 5);          // confirm
        assertEquals(3, chest.getLinkRank());
        assertTrue(frame(null).contains(text("message.senderchest.upgrade_started")));
        click(50, 15);
        assertInstanceOf(SenderChestConnectionsScreen.class, mc().screen);

        // Access: filters, scroll, select a row, + and X with confirm, a typed name with + and confirm
        click(230, 15);
        assertInstanceOf(SenderChestAccessScreen.class, mc().screen);
        texts = frame("access");
        assertEquals(1, Collections.frequency(texts, text("gui.senderchest.filter_whitelisted")));
        assertTrue(texts.containsAll(List.of(text("gui.senderchest.access_title"), text("gui.senderchest.filter_whitelisted"),
                "Dev", "P1", "P6")), texts.toString());
        // One scroll step down puts P1 at the top; the up arrow then brings Dev back.
        mc().screen.mouseScrolled(240, 180, 0, -1);
        assertEquals("P1", rowName(0));
        click(290, 60);                           // the up arrow
        assertEquals("Dev", rowName(0));
        // Under the Others filter P1 is listed first, ahead of the players who are not yet
        // allowed.
        click(180, 35);                           // Others
        assertEquals("P1", rowName(0));
        click(100, 55);
        click(245, 260);                          // +
        assertTrue(frame("access-confirm").contains(text("gui.senderchest.confirm_add", "P1")));
        click(100, 165);
        assertTrue(chest.isWhitelisted(p1));
        assertEquals(text("message.senderchest.player_added", "P1"), TestWorld.lastMessage(world.dev));
        click(100, 35);                           // Trusted
        // Once added, P1 is listed under Trusted in row 1, after Dev.
        assertEquals("P1", rowName(1));
        click(100, 55 + 18);
        click(272, 260);                          // X
        assertTrue(frame(null).contains(text("gui.senderchest.confirm_remove", "P1")));
        // Enter confirms the remove prompt in the same way as its confirm button.
        key(ENTER);
        assertFalse(chest.isWhitelisted(p1));
        click(100, 260);                          // the name field
        type("Steve");
        click(245, 260);
        assertTrue(frame(null).contains(text("gui.senderchest.confirm_add", "Steve")));
        click(100, 165);
        // A name that belongs to no joined player is kept as pending instead of whitelisted.
        assertTrue(chest.isPendingWhitelistName("Steve"));

        // back to the cargo, where Send starts the send once the upgrade is over
        click(100, 288);
        assertInstanceOf(SenderChestScreen.class, mc().screen);
        // The send is tried only after the upgrade animation ticks have run out.
        world.tick(SenderChestBlockEntity.UPGRADE_ANIMATION_TICKS);
        click(209, 81);
        assertTrue(chest.isSendCharging());
        assertTrue(frame("cargo-send").contains(text("message.senderchest.send_charging")));
    }

    /**
     * This covers the connections screen's refusals and prompts. They are Upgrades shut while
     * remote swaps are on, the toggle and destination cooldowns, cancelling a removal, a blank
     * name, and the unsaved-name flow through a resize and Escape.
     */
    @Test
    void connectionsScreenKeepsItsPromptsAndCooldowns() {
        SenderChestBlockEntity chest = linkedChests()[0];
        world.use(world.dev, chest.getBlockPos(), ItemStack.EMPTY);
        click(200, 25);
        frame(null);
        click(230, 35);                           // Upgrades stays shut while remote swaps are on
        assertInstanceOf(SenderChestConnectionsScreen.class, mc().screen);
        // The second toggle falls within the cooldown, so remote swaps stay off and the cooldown
        // message is shown.
        click(200, 112);
        click(200, 112);
        assertFalse(chest.allowsRemoteSwaps());
        assertTrue(frame(null).contains(text("message.senderchest.remote_swaps_cooldown")));

        SenderChestConnectionsMenu menu = (SenderChestConnectionsMenu) mc().player.containerMenu;
        int selected = menu.getSelectedDestinationIndex();
        UUID selectedId = chest.getSelectedDestinationId();
        // Clicking the row that is already selected sends nothing and does not start the cooldown,
        // which is why the next click can change the selection.
        click(100, 158 + selected * 34 + 4);      // the selected row again: nothing to send
        click(100, 158 + (1 - selected) * 34 + 4);
        UUID other = chest.getSelectedDestinationId();
        assertFalse(other.equals(selectedId));
        frame(null);
        click(100, 158 + selected * 34 + 4);      // within the select cooldown
        assertEquals(other, chest.getSelectedDestinationId());
        assertTrue(frame(null).contains(text("message.senderchest.destination_cooldown")));
        click(240, 158 + 15);
        click(200, 170);                          // Cancel on the remove prompt
        assertEquals(2, chest.getConnectionCount());

        click(100, 70);
        // End moves the cursor behind the last character before the 17 backspaces clear the name.
        key(END);
        for (int i = 0; i < 17; i++) {
            key(BACKSPACE);
        }
        key(ENTER);                               // a blank name is refused on the client
        assertEquals("Dev's Senderchest", chest.getSenderChestName());
        assertTrue(frame(null).contains(text("message.senderchest.rename_invalid")));
        type("Depot");
        // The screen is initialised again at the same size, and the typed "Depot" must survive it.
        mc().screen.init(mc(), Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);   // a resize keeps the typed name
        key(ESCAPE);                              // leaving asks; Escape stays, Enter saves and closes
        assertTrue(frame(null).contains(text("gui.senderchest.unsaved_name_prompt")));
        key(ESCAPE);
        assertFalse(frame(null).contains(text("gui.senderchest.unsaved_name_prompt")));
        // Escape asks again, and Enter then saves, closes the screen and returns dev to the
        // inventory menu.
        key(ESCAPE);
        key(ENTER);
        assertEquals("Depot", chest.getSenderChestName());
        assertNull(mc().screen);
        assertEquals(world.dev.inventoryMenu, world.dev.containerMenu);
    }

    /**
     * This checks that the access screen only prompts for actions a row allows. It covers removing
     * an untrusted player, adding an already trusted one, removing oneself as the last trusted
     * player, and typing a known name in another case.
     */
    @Test
    void accessScreenConfirmsOnlyWhatARowAllows() {
        world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, new BlockPos(0, 64, 0));
        world.join("Alex");
        world.use(world.dev, chest.getBlockPos(), ItemStack.EMPTY);
        // The button at (209, 53) on the cargo screen opens the access screen, where dev and Alex
        // are the only players listed.
        click(209, 53);
        assertEquals(List.of("Dev", "Alex"), List.of(rowName(0), rowName(1)));
        click(100, 55 + 18);
        click(272, 260);                          // X on an untrusted row: no prompt
        assertFalse(frame(null).contains(text("gui.senderchest.confirm_access_title")));
        click(100, 55);
        click(245, 260);                          // + on a trusted row: told on the client
        List<String> texts = frame(null);
        assertTrue(texts.contains(text("message.senderchest.player_already_allowed_ui")), texts.toString());
        assertFalse(texts.contains(text("gui.senderchest.confirm_access_title")));
        click(100, 55);
        click(272, 260);                          // X on oneself: its own prompt; Cancel keeps it
        assertTrue(frame(null).contains(text("gui.senderchest.confirm_self_remove_title")));
        click(200, 165);
        assertFalse(frame(null).contains(text("gui.senderchest.confirm_self_remove_title")));
        click(100, 55);
        click(272, 260);
        // Even after the self-removal is confirmed, dev stays whitelisted as the last trusted
        // player.
        click(100, 165);                          // confirmed: the last trusted player stays
        assertTrue(chest.isWhitelisted(world.dev.getUUID()));
        assertTrue(frame(null).contains(text("message.senderchest.whitelist_last_player")));

        click(100, 260);
        // Lowercase "dev" still matches the player Dev, so confirming adds nothing and leaves no
        // pending name.
        type("dev");                              // a typed known name, any case: already allowed
        key(ENTER);
        click(100, 165);
        assertTrue(frame(null).contains(text("message.senderchest.player_already_allowed_ui")));
        assertTrue(chest.getPendingWhitelistNames().isEmpty());
        click(100, 260);
        // Escape closes the whole screen even while the name field is focused.
        key(ESCAPE);
        assertNull(mc().screen);
    }

    /**
     * This shows that the cargo and upgrades screens refuse what their menus refuse. It covers the
     * send cooldown, a sender chest placed into the cargo by click or offhand swap, an upgrade
     * that is not ready, and cancelling then confirming the dimensional upgrade.
     */
    @Test
    void cargoAndUpgradesScreensRefuseWhatTheirMenusRefuse() {
        world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, new BlockPos(0, 64, 0));
        world.use(world.dev, chest.getBlockPos(), ItemStack.EMPTY);
        click(209, 81);
        int messages = world.dev.messages.size();
        // The second click comes within the client cooldown, so no new server message arrives and
        // the first reply stays on screen.
        click(209, 81);                           // the send button cools down on the client
        assertEquals(messages, world.dev.messages.size());
        assertTrue(frame(null).contains(text("message.senderchest.send_not_linked")));
        world.dev.getInventory().setItem(0, new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get()));
        click(16, 198);
        click(16, 26);                            // a senderchest into the cargo
        click(16, 198);
        assertTrue(chest.getItem(0).isEmpty());
        assertTrue(frame(null).contains(text("message.senderchest.nice_try")));
        world.dev.getInventory().offhand.set(0, new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get()));
        // The swap click targets cargo slot 0 with the offhand button, as the swap-hands key
        // would.
        mc().gameMode.handleInventoryMouseClick(mc().player.containerMenu.containerId, 0, Inventory.SLOT_OFFHAND, ClickType.SWAP, mc().player);
        assertTrue(chest.getItem(0).isEmpty());   // nor by the offhand swap key

        click(200, 25);
        // Remote swaps are switched off first so that the Upgrades tab opens.
        click(200, 112);
        click(230, 35);
        assertInstanceOf(SenderChestUpgradesScreen.class, mc().screen);
        click(240, 128);                          // not ready: no prompt
        assertFalse(frame(null).contains(text("gui.senderchest.upgrade_confirm_title")));
        for (int i = 0; i < 2; i++) {
            world.dev.getInventory().setItem(i, new ItemStack(Items.ENDER_PEARL, 16));
            shiftClick(82 + i * 18, 240);
        }
        world.dev.getInventory().setItem(2, new ItemStack(Items.ENDER_EYE));
        // The third upgrade slot is at x 118, which is 82 + 2 * 18, and receives one ender eye.
        shiftClick(118, 240);
        click(60, 86);
        click(240, 128);
        assertTrue(frame(null).contains(text("gui.senderchest.dimensional_confirm_title")));
        click(29 + 133 + 5, 90 + 58 + 5);         // Cancel
        assertFalse(chest.isDimensionalUpgraded());
        click(240, 128);
        click(29 + 41 + 5, 90 + 58 + 5);
        assertTrue(chest.isDimensionalUpgraded());
        // The dimensional upgrade leaves the link rank at 1, the rank of this unlinked fresh
        // chest.
        assertEquals(1, chest.getLinkRank());
        assertTrue(frame("upgrades-dimensional").contains(text("message.senderchest.dimensional_upgrade_started")));
    }
}
