/*
 * Puts ender pearls and eyes of ender into a chest's upgrades menu through client-side clicks,
 * then checks which link rank or dimensional upgrade each button press buys, what it costs, and
 * each refusal status. openUpgrades() sets up the shared fields w and a and returns the open menu,
 * so every test starts with it. press() and click() act as the client and return or change the
 * client's open menu. Game time is moved on with w.tick so that the 100-tick upgrade animation can
 * finish between steps. The second test also has another operator change the chest from its own
 * connections menu while Dev's upgrades menu stays open.
 */
package com.brimetra.senderchest.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.blockentity.UpgradeLightningStrikeTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class UpgradesMenuTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    /**
     * Index of the menu slot that click() treats as hotbar slot 0. click() puts the stack in
     * inventory slot 0 and then clicks this menu index.
     */
    private static final int HOTBAR = 36;

    /**
     * These fields are set by openUpgrades() and are replaced on each call.
     */
    private TestWorld w;
    private SenderChestBlockEntity a;

    /** Places a chest, opens cargo -> Connections (202), turns remote swaps off (203) and opens Upgrades (204). */
    private SenderChestUpgradesMenu openUpgrades() {
        w = TestWorld.start();
        a = w.placeChest(w.dev, A);
        w.use(w.dev, A, ItemStack.EMPTY);
        press(202);
        // Remote swaps are switched off before button 204 is pressed, because the Upgrades menu
        // does not open while they are on (checked at the end of eachRefusalHasItsStatus).
        press(203);
        return (SenderChestUpgradesMenu) press(204);
    }

    /**
     * Returns the client's open menu after the click, which may be a different menu when the
     * button switches screens.
     */
    private static AbstractContainerMenu press(int button) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, button);
        return mc.player.containerMenu;
    }

    /** Puts the stack in hotbar slot 0 and clicks that slot of the open menu the given way. */
    private void click(ItemStack stack, int slot, ClickType type) {
        Minecraft mc = Minecraft.getInstance();
        // Inventory slot 0 is overwritten on each call, so any stack left there from the previous
        // click is replaced.
        w.dev.getInventory().setItem(0, stack);
        mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, slot, 0, type, mc.player);
    }

    /** Quick-moves the items (pearls stack to 16) from the hotbar into the menu. */
    private void load(net.minecraft.world.item.Item item, int count) {
        // Items are moved in chunks of at most 16. For example, 36 pearls are sent as 16, 16 and
        // 4, and 64 pearls as four chunks of 16.
        for (int left = count; left > 0; left -= 16) {
            click(new ItemStack(item, Math.min(16, left)), HOTBAR, ClickType.QUICK_MOVE);
        }
    }

    private static String status(SenderChestUpgradesMenu menu) {
        // The status is compared as plain text with the translated strings from TestWorld.text.
        return menu.getStatusMessage().getString();
    }

    @Test
    void pearlsAndAnEyeBuyLinkRanksAndTheDimensionalUpgrade() {
        SenderChestUpgradesMenu menu = openUpgrades();
        load(Items.ENDER_PEARL, 64);
        load(Items.ENDER_PEARL, 36);
        load(Items.ENDER_EYE, 1);
        // The two pearl loads add up to 64 + 36 = 100 pearls.
        assertEquals(100, menu.getStoredIngredientCount());
        assertEquals(1, menu.getStoredEyeCount());

        assertEquals(1, a.getMaxConnections());
        int pearls = 100;
        int[] cost = {10, 20, 40};
        int[] capacity = {5, 10, 20};
        for (int i = 0; i < 3; i++) {
            press(201);
            assertEquals(TestWorld.text("message.senderchest.upgrade_started"), status(menu));
            pearls -= cost[i];
            assertEquals(pearls, menu.getStoredIngredientCount());
            assertEquals(i + 2, menu.getLinkRank());
            assertEquals(capacity[i], a.getMaxConnections());
            assertTrue(menu.isUpgrading());
            assertTrue(w.level.getBlockState(A).getValue(SenderChestBlock.UPGRADING));
            // After 100 ticks the upgrade has ended, and both the menu flag and the block state
            // are clear again.
            w.tick(100);
            assertFalse(menu.isUpgrading());
            assertFalse(w.level.getBlockState(A).getValue(SenderChestBlock.UPGRADING));
        }

        // Earlier sounds are cleared so that the thunder check sees only the dimensional upgrade.
        w.level.playedSounds.clear();
        press(202);
        assertEquals(TestWorld.text("message.senderchest.dimensional_upgrade_started"), status(menu));
        assertTrue(menu.isDimensionalUpgraded());
        // The dimensional upgrade uses up the remaining 30 pearls and the one eye, which leaves
        // both counts at 0.
        assertEquals(0, menu.getStoredIngredientCount());
        assertEquals(0, menu.getStoredEyeCount());
        assertTrue(w.level.playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.LIGHTNING_BOLT_THUNDER));
        // One tick lets the lightning block event reach the client level, where its first phase is
        // checked.
        w.tick(1);
        // the lightning block event reached the client chest
        assertTrue(UpgradeLightningStrikeTracker.live(Minecraft.getInstance().level).stream()
                .anyMatch(strike -> strike.pos().equals(A) && strike.phase() == 1));
        // Together with the tick above this makes 100 ticks, after which the chest's upgrade
        // animation has stopped.
        w.tick(99);
        assertFalse(a.isUpgradeAnimating());
    }

    @Test
    void eachRefusalHasItsStatus() {
        SenderChestUpgradesMenu menu = openUpgrades();
        // only pearls and eyes go in: neither a click nor a quick-move places a dye
        click(new ItemStack(Items.LIME_DYE), HOTBAR, ClickType.PICKUP);
        Minecraft mc = Minecraft.getInstance();
        // Clicking menu slot 0 while holding the dye leaves the dye on the cursor, so the slot did
        // not accept it.
        mc.gameMode.handleInventoryMouseClick(menu.containerId, 0, 0, ClickType.PICKUP, mc.player);
        assertTrue(w.dev.containerMenu.getCarried().is(Items.LIME_DYE));
        load(Items.LIME_DYE, 5);
        for (int slot = 0; slot < 9; slot++) {
            assertTrue(menu.getSlot(slot).getItem().isEmpty());
        }

        // With 29 pearls and no eye, the dimensional upgrade is refused.
        load(Items.ENDER_PEARL, 29);
        press(202);
        assertEquals(TestWorld.text("message.senderchest.dimensional_upgrade_missing_ingredients"), status(menu));
        // The first press buys rank II for 10 pearls, leaving 19. The second press comes while
        // that upgrade is still running, so it reports busy.
        press(201);
        press(201);
        assertEquals(TestWorld.text("message.senderchest.upgrade_busy"), status(menu));
        // while upgrading, the connections menu neither opens Upgrades nor toggles remote swaps
        SenderChestConnectionsMenu connections = (SenderChestConnectionsMenu) press(200);
        assertTrue(connections.isSourceUpgrading());
        assertInstanceOf(SenderChestConnectionsMenu.class, press(204));
        press(203);
        assertEquals(SenderChestConnectionsMenu.STATUS_UPGRADING, connections.getStatusCode());
        w.tick(100);
        menu = (SenderChestUpgradesMenu) press(204);
        // The rank III step needs 20 pearls and only 19 are stored, so it is refused.
        press(201);
        assertEquals(TestWorld.text("message.senderchest.upgrade_missing_ingredients"), status(menu));
        assertEquals(19, menu.getStoredIngredientCount());

        // 19 + 11 = 30 pearls and one eye, the same amount the first test used up on the
        // dimensional upgrade.
        load(Items.ENDER_PEARL, 11);
        load(Items.ENDER_EYE, 1);
        press(202);
        w.tick(100);
        // A second press after the upgrade has finished reports that it is already installed.
        press(202);
        assertEquals(TestWorld.text("message.senderchest.dimensional_upgrade_installed"), status(menu));

        // The player stands two blocks south of the chest and looks down at it, so that setrank
        // targets it. The command here has no leading slash.
        w.dev.setPos(0.5D, 64, 2.5D);
        w.dev.setYRot(180.0F);
        w.dev.setXRot(40.0F);
        w.host.server.getCommands().performPrefixedCommand(new CommandSourceStack(w.dev), "senderchest setrank 4");
        // At rank IV there is no higher rank to buy.
        press(201);
        assertEquals(TestWorld.text("message.senderchest.upgrade_max_rank"), status(menu));

        // another op turns remote swaps on from the connections menu while Dev's upgrades menu is open
        ServerPlayer alex = w.join("Alex");
        // Alex is made an operator and acts directly on his server-side menu. His press of 203
        // turns back on the remote swaps that openUpgrades() turned off.
        w.host.server.getPlayerList().op(alex.getGameProfile());
        w.use(alex, A, ItemStack.EMPTY);
        alex.containerMenu.clickMenuButton(alex, 202);
        alex.containerMenu.clickMenuButton(alex, 203);
        // While remote swaps are on, Dev's open upgrades menu refuses both the rank button and the
        // dimensional button.
        press(201);
        assertEquals(TestWorld.text("message.senderchest.upgrade_remote_on"), status(menu));
        press(202);
        assertEquals(TestWorld.text("message.senderchest.upgrade_remote_on"), status(menu));
        // and the upgrades menu stays shut while remote swaps are on
        press(200);
        // Back in the connections menu, pressing 204 leaves it open instead of switching to
        // Upgrades.
        assertInstanceOf(SenderChestConnectionsMenu.class, press(204));
    }
}
