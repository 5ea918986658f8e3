/*
 * Drives the senderchest pairing and send flow in a TestWorld. Ender pearls used on two chests
 * link them, menu clicks and buttons fill cargo and the pearl reservoir, and Send or a rising
 * redstone signal starts a charge after which the two chests swap cargo. Each helper performs one
 * player action, and most read back the last chat message, which the refusal tests compare with a
 * translated key. Every test calls TestWorld.start() and places its chests four blocks apart along
 * x, so the tests share no chests.
 */
package com.brimetra.senderchest.blockentity;

import static com.brimetra.senderchest.TestWorld.lastMessage;
import static com.brimetra.senderchest.TestWorld.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;
import com.brimetra.senderchest.menu.SenderChestMenu;
import com.brimetra.senderchest.menu.SenderChestUpgradesMenu;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class PairAndSendTest {
    /**
     * Ticket name searched for in the chunk debug text while a cross-dimension send is charging.
     */
    private static final String TICKET = "senderchest_dimensional_send";

    private static BlockPos at(int i) {
        // Chest i sits at x = 4·i, so at(0) through at(5) lie at x 0, 4, 8, 12, 16 and 20, three
        // empty blocks apart.
        return new BlockPos(i * 4, 64, 0);
    }

    private static String pearlOn(TestWorld w, BlockPos pos) {
        // Each call uses a new single pearl, so pairing is two calls: the first on one chest, the
        // second on the other.
        w.use(w.dev, pos, new ItemStack(Items.ENDER_PEARL));
        return lastMessage(w.dev);
    }

    private static void pair(TestWorld w, BlockPos first, BlockPos second) {
        pearlOn(w, first);
        // The second use must report pair_success, so this helper fails the calling test whenever
        // pairing is refused.
        assertEquals(text("message.senderchest.pair_success"), pearlOn(w, second));
    }

    /** Dev walks up to the chest and opens its cargo menu with an empty hand. */
    private static void open(TestWorld w, BlockPos pos) {
        // Stands dev centred on x and 2.5 blocks past the chest's centre on z, within reach of it;
        // the empty hand makes the use open the menu instead of pairing.
        w.dev.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D);
        w.use(w.dev, pos, ItemStack.EMPTY);
    }

    private static void press(ServerPlayer player, int button) {
        // The button is sent through the client game mode with the id of the server player's open
        // menu, so it takes the same route as a real button press.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(player.containerMenu.containerId, button);
    }

    private static void click(ServerPlayer player, int slot, ItemStack carried) {
        // The stack becomes the cursor stack, and a left PICKUP click on the menu slot drops it
        // there.
        player.containerMenu.setCarried(carried);
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(player.containerMenu.containerId, slot, 0,
                ClickType.PICKUP, Minecraft.getInstance().player);
    }

    /** Opens the chest, drops pearls into its reservoir (button 210) and presses Send; the message Dev is shown. */
    private static String send(TestWorld w, BlockPos pos, int pearls) {
        // Reopening on every call resets dev's position and opens that chest's cargo menu,
        // whatever menu was open before.
        open(w, pos);
        // With zero pearls no reservoir button is pressed, so Send runs on whatever fuel the chest
        // already holds.
        if (pearls > 0) {
            w.dev.containerMenu.setCarried(new ItemStack(Items.ENDER_PEARL, pearls));
            press(w.dev, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        }
        press(w.dev, SenderChestMenu.BUTTON_SEND);
        return lastMessage(w.dev);
    }

    private static void travel(TestWorld w, ResourceKey<Level> dimension) {
        // Later placements and pearl uses by dev happen in this level, at (0.5, 64, 0.5) of the
        // target dimension.
        w.dev.teleportTo(w.host.server.getLevel(dimension), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
    }

    /** A packed senderchest item as breaking a chest gives it, holding the given cargo and reservoir pearls. */
    private static ItemStack packed(TestWorld w, boolean dimensional, int pearls, ItemStack... cargo) {
        // The list spans TOTAL_SLOTS, so cargo fills indices from 0 upward and the pearls go to
        // PEARL_START, as on a real chest.
        NonNullList<ItemStack> items = NonNullList.withSize(SenderChestBlockEntity.TOTAL_SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < cargo.length; i++) {
            items.set(i, cargo[i]);
        }
        items.set(SenderChestBlockEntity.PEARL_START, new ItemStack(Items.ENDER_PEARL, pearls));
        CompoundTag data = new CompoundTag();
        // The custom data holds one compound under ofon_senderchest with the saved slot list and
        // the dimensional flag; placing this stack must read both back.
        data.put("PackedInventory", ContainerHelper.saveAllItems(new CompoundTag(), items, w.level.registryAccess()));
        data.putBoolean("DimensionalUpgraded", dimensional);
        CompoundTag root = new CompoundTag();
        root.put("ofon_senderchest", data);
        ItemStack stack = new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    private static Item item(String namespace, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // The first call registers a plain Item under the id and later calls return that same
        // instance, so the item stays fixed across tests.
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id)
                : BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties()));
    }

    private static String tickets(ServerLevel level, BlockPos pos) {
        // Returns the debug text of the chunk that holds pos; tests only check whether it contains
        // TICKET.
        return level.getChunkSource().getChunkDebugData(new ChunkPos(pos));
    }

    @Test
    void anEnderPearlOnTwoChestsLinksThem() {
        TestWorld w = TestWorld.start();
        SenderChestBlockEntity a = w.placeChest(w.dev, at(0));
        SenderChestBlockEntity b = w.placeChest(w.dev, at(1));

        // The first pearl only reports the pending pair, with arguments 0 and 1; the second links
        // both chests both ways and makes b the selected destination of a.
        assertEquals(text("message.senderchest.pair_first_multi", 0, 1), pearlOn(w, at(0)));
        assertEquals(text("message.senderchest.pair_success"), pearlOn(w, at(1)));
        assertTrue(a.isLinkedTo(b.getSenderChestId()) && b.isLinkedTo(a.getSenderChestId()));
        assertEquals(b.getSenderChestId(), a.getSelectedDestinationId());
    }

    @Test
    void sendChargesBothChestsThenSwapsTheirCargo() {
        TestWorld w = TestWorld.start();
        SenderChestBlockEntity a = w.placeChest(w.dev, at(0));
        SenderChestBlockEntity b = w.placeChest(w.dev, at(1));
        pair(w, at(0), at(1));
        // b gets 3 yellow dye in slot 0 and one reservoir pearl; a gets 7 lime dye in slot 4, so
        // each chest can pay its side of the send.
        open(w, at(1));
        click(w.dev, 0, new ItemStack(Items.YELLOW_DYE, 3));
        w.dev.containerMenu.setCarried(new ItemStack(Items.ENDER_PEARL, 1));
        press(w.dev, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        open(w, at(0));
        click(w.dev, 4, new ItemStack(Items.LIME_DYE, 7));
        w.tick(20); // the chests reach the client first

        assertEquals(text("message.senderchest.send_charging"), send(w, at(0), 2));
        assertEquals(text("message.senderchest.send_charging"),
                ((SenderChestMenu) Minecraft.getInstance().player.containerMenu).getUiStatusMessage().getString());
        SenderChestRegistry registry = SenderChestRegistry.get(w.host.server);
        assertTrue(a.isSendCharging() && b.isSendCharging());
        assertTrue(registry.isBusy(a.getSenderChestId()) && registry.isBusy(b.getSenderChestId()));
        // send put 2 pearls into a, and 1 is left, so starting the charge used one of a's pearls.
        assertEquals(1, a.getPearlCount());
        // One tick later the client copy of a shows the send visual and its block state carries
        // CHARGING.
        w.tick(1);
        SenderChestBlockEntity clientA = (SenderChestBlockEntity) Minecraft.getInstance().level.getBlockEntity(at(0));
        assertTrue(clientA.isClientSendVisualActive());
        assertTrue(Minecraft.getInstance().level.getBlockState(at(0)).getValue(SenderChestBlock.CHARGING));

        // With the tick above this makes 99 ticks after Send with the cargo still in place; the
        // swap happens on the 100th tick.
        w.tick(98);
        assertTrue(a.getItem(4).is(Items.LIME_DYE) && b.getItem(0).is(Items.YELLOW_DYE));
        w.tick(1);
        assertEquals(7, b.getItem(4).getCount());
        // Items keep their slot index when swapped: lime moves from a's slot 4 to b's slot 4, and
        // yellow from b's slot 0 to a's slot 0.
        assertTrue(b.getItem(4).is(Items.LIME_DYE) && a.getItem(0).is(Items.YELLOW_DYE) && a.getItem(4).isEmpty());
        assertFalse(a.isSendCharging() || b.isSendCharging() || registry.isBusy(a.getSenderChestId()));
        w.tick(2);
        // The client visual ends within two ticks of the swap.
        assertFalse(clientA.isClientSendVisualActive());

        // both chests wait 40 ticks: the partner's redstone pulse is refused, a later one starts
        assertEquals(text("message.senderchest.send_cooldown"), send(w, at(0), 0));
        pulse(w.level, at(1));
        assertFalse(b.isSendCharging());
        w.tick(40);
        pulse(w.level, at(1));
        assertTrue(b.isSendCharging() && a.isSendCharging());
        // b's single reservoir pearl paid for this send, leaving 0, and a charges along with it as
        // the partner.
        assertEquals(0, b.getPearlCount());
    }

    @Test
    void pairingRefusesWithTheReason() {
        TestWorld w = TestWorld.start();
        for (int i = 0; i < 4; i++) {
            w.placeChest(w.dev, at(i));
        }
        pearlOn(w, at(0));
        // A second pearl on the chest that holds the pending pair is refused as the same chest.
        assertEquals(text("message.senderchest.pair_same"), pearlOn(w, at(0)));
        w.dev.gameMode.destroyBlock(at(0));
        // Breaking the pending chest makes the next pearl report pair_missing rather than starting
        // a new pair.
        assertEquals(text("message.senderchest.pair_missing"), pearlOn(w, at(1)));

        ServerPlayer guest = w.join("Guest");
        guest.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
        w.useOn(guest, at(1), Direction.NORTH);
        // A pearl used by a second player on dev's chest is refused before any pairing step.
        assertEquals(text("message.senderchest.access_denied"), lastMessage(guest));

        pair(w, at(1), at(2));
        pearlOn(w, at(1));
        // at(1) and at(2) are already linked, so pairing them again is refused.
        assertEquals(text("message.senderchest.pair_already_linked"), pearlOn(w, at(2)));
        pearlOn(w, at(1));
        // at(1) already links at(2), so a link to at(3) is refused with the arguments 1 and 1.
        assertEquals(text("message.senderchest.pair_capacity_full", 1, 1), pearlOn(w, at(3)));

        pearlOn(w, at(3));
        travel(w, Level.NETHER);
        w.placeChest(w.dev, at(0));
        // The pair started on at(3) in the overworld cannot be finished on a nether chest that has
        // no dimensional upgrade, and that chest stays unlinked.
        assertEquals(text("message.senderchest.pair_dimension_blocked"), pearlOn(w, at(0)));
        assertFalse(((SenderChestBlockEntity) w.dev.serverLevel().getBlockEntity(at(0))).isLinked());
    }

    @Test
    void sendRefusesWithTheReason() {
        TestWorld w = TestWorld.start();
        for (int i = 0; i < 5; i++) {
            w.placeChest(w.dev, at(i));
        }
        // The refused send still drops one pearl into at(0), and later sends from at(0) add none.
        assertEquals(text("message.senderchest.send_not_linked"), send(w, at(0), 1));
        pair(w, at(0), at(1));
        // at(1) has no pearls and none are added, so its send reports send_no_fuel.
        assertEquals(text("message.senderchest.send_no_fuel"), send(w, at(1), 0));

        open(w, at(1));
        press(w.dev, SenderChestMenu.BUTTON_CONNECTIONS);
        // Turning off remote swaps on at(1) makes at(0)'s send to it refused after the 40-tick
        // wait.
        press(w.dev, SenderChestConnectionsMenu.BUTTON_TOGGLE_REMOTE_SWAPS);
        w.tick(40);
        assertEquals(text("message.senderchest.send_remote_swaps_disabled"), send(w, at(0), 0));

        pair(w, at(2), at(3));
        w.dev.gameMode.destroyBlock(at(3));
        // Breaking at(3) packs it into an item, and a send to it is refused with
        // send_target_packed.
        assertEquals(text("message.senderchest.send_target_packed"), send(w, at(2), 1));
        // the packed target, carried into the nether, is not dimensionally upgraded
        ItemStack packedTarget = w.level.getEntities(null, new AABB(at(3).getX() - 1, 63, -1, at(3).getX() + 2, 66, 2)).stream()
                .filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem()).findFirst().orElseThrow();
        travel(w, Level.NETHER);
        w.placeChest(w.dev, at(3), packedTarget);
        travel(w, Level.OVERWORLD);
        // Waits 40 ticks before sending at(3) again, now placed in the nether, which is refused
        // because neither chest is dimensionally upgraded.
        w.tick(40);
        assertEquals(text("message.senderchest.send_dimension_blocked"), send(w, at(2), 0));

        // an old packed chest still holding a senderchest in its cargo
        w.placeChest(w.dev, at(5), packed(w, false, 0, new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get())));
        pair(w, at(5), at(4));
        assertEquals(text("message.senderchest.send_senderchest_blocked"), send(w, at(5), 1));
    }

    @Test
    void sendIsRefusedWhileChargingOrUpgrading() {
        TestWorld w = TestWorld.start();
        for (int i = 0; i < 4; i++) {
            w.placeChest(w.dev, at(i));
        }
        w.dev.setPos(at(1).getX() + 0.5D, 64.0D, 2.5D);
        w.dev.setXRot(40.0F);
        // The command runs as dev; at rank 2, at(1) takes a second link, since both pair calls
        // must succeed.
        w.host.server.getCommands().performPrefixedCommand(new CommandSourceStack(w.dev), "/senderchest setrank 2");
        pair(w, at(0), at(1));
        pair(w, at(2), at(1));
        assertEquals(text("message.senderchest.send_charging"), send(w, at(0), 1));
        // the target is busy with another chest; then the busy chest itself
        assertEquals(text("message.senderchest.send_already_charging"), send(w, at(2), 1));
        // at(1) is the partner of the charging at(0), so its own send is refused the same way.
        assertEquals(text("message.senderchest.send_already_charging"), send(w, at(1), 1));

        SenderChestBlockEntity upgrading = (SenderChestBlockEntity) w.level.getBlockEntity(at(3));
        open(w, at(3));
        press(w.dev, SenderChestMenu.BUTTON_CONNECTIONS);
        press(w.dev, SenderChestConnectionsMenu.BUTTON_TOGGLE_REMOTE_SWAPS);
        // Remote swaps are toggled before Upgrades is opened, the same order the renderer test
        // uses to reach the upgrades menu.
        press(w.dev, SenderChestConnectionsMenu.BUTTON_UPGRADES);
        click(w.dev, 0, new ItemStack(Items.ENDER_PEARL, 10));
        // Ten pearls in the upgrade slot and Confirm start the upgrade animation, checked on the
        // server block entity.
        press(w.dev, SenderChestUpgradesMenu.BUTTON_CONFIRM_LINK_UPGRADE);
        assertTrue(upgrading.isUpgradeAnimating());
        press(w.dev, SenderChestUpgradesMenu.BUTTON_BACK_CONNECTIONS);
        press(w.dev, SenderChestConnectionsMenu.BUTTON_CARGO);
        // The message is read directly because send() would reopen the menu and add pearls.
        press(w.dev, SenderChestMenu.BUTTON_SEND);
        assertEquals(text("message.senderchest.upgrade_busy"), lastMessage(w.dev));
    }

    @Test
    void crossDimensionSendHoldsChunkTicketsAndRunsTheHornRitual() {
        TestWorld w = TestWorld.start();
        ResourceLocation enderdragonHorn = ResourceLocation.fromNamespaceAndPath("ofons_enderdragon_age", "enderdragon_horn");
        // The test starts with no item registered under the enderdragon_horn id.
        assertFalse(BuiltInRegistries.ITEM.containsKey(enderdragonHorn));
        Item dragonHorn = item("endertrigon", "dragon_horn");
        BlockPos home = at(0);
        BlockPos away = new BlockPos(40, 64, 40);
        // a is dimensionally upgraded with 4 reservoir pearls, 2 dragon horns in slot 0 and a
        // respawn anchor in slot 1; n in the nether holds 1 horn and no pearls.
        SenderChestBlockEntity a = w.placeChest(w.dev, home, packed(w, true, 4,
                new ItemStack(dragonHorn, 2), new ItemStack(Items.RESPAWN_ANCHOR)));
        pearlOn(w, home);
        travel(w, Level.NETHER);
        ServerLevel nether = w.dev.serverLevel();
        SenderChestBlockEntity n = w.placeChest(w.dev, away, packed(w, true, 0, new ItemStack(dragonHorn, 1)));
        assertEquals(text("message.senderchest.pair_success"), pearlOn(w, away));

        pulse(w.level, home);
        assertTrue(a.isSendCharging() && n.isSendCharging());
        // While charging, both the overworld and nether chunks hold the send ticket, and after the
        // 100-tick charge both tickets are gone.
        assertTrue(tickets(w.level, home).contains(TICKET) && tickets(nether, away).contains(TICKET));
        w.tick(100);
        assertFalse(a.isSendCharging() || n.isSendCharging());
        assertFalse(tickets(w.level, home).contains(TICKET) || tickets(nether, away).contains(TICKET));
        // the Enderdragon horn is not registered: the horns travel unchanged
        assertTrue(n.getItem(0).is(dragonHorn) && n.getItem(1).is(Items.RESPAWN_ANCHOR) && a.getItem(0).is(dragonHorn));

        // Registering the horn now changes only the sends after this point.
        Item horn = item(enderdragonHorn.getNamespace(), enderdragonHorn.getPath());
        w.tick(40);
        pulse(w.level, home); // a horn without a respawn anchor stays a horn
        // 140 ticks cover the 100-tick charge plus 40; the swap back returns the 2 horns and the
        // anchor to a and leaves 1 horn in n.
        w.tick(140);
        assertTrue(n.getItem(0).is(dragonHorn) && a.getItem(1).is(Items.RESPAWN_ANCHOR));
        pulse(w.level, home);
        w.tick(100);
        // Sent together with a respawn anchor, the 2 dragon horns arrive as 2 registered horns,
        // with the anchor still in slot 1.
        assertTrue(n.getItem(0).is(horn) && n.getItem(1).is(Items.RESPAWN_ANCHOR));
        assertEquals(2, n.getItem(0).getCount());
    }

    /** A redstone block placed next to the chest: a rising signal. */
    private static void pulse(ServerLevel level, BlockPos pos) {
        // Clearing the east block first makes every call a new rising edge, even when a redstone
        // block is still there from an earlier pulse; flag 3 updates neighbours and sends the
        // change to clients.
        level.setBlock(pos.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(pos.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
    }
}
