/*
 * Drives sender chests through in-world actions on a started TestWorld. The tests cover placement,
 * opening the cargo menu and lid, moving stacks and pearls through the menu, survival and creative
 * breaking, explosions, comparator output, the legacy extension block, access refusal and the
 * reservoir limit. Block use and breaking go through TestWorld and the server game mode, while
 * menu clicks and buttons go through the client game mode, so a test can check both the server
 * block entity and the client's menu. Chests sit at POS and OTHER, six blocks apart.
 */
package com.brimetra.senderchest.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.menu.SenderChestMenu;
import com.brimetra.senderchest.registry.SenderChestRegistry;
import com.brimetra.senderchest.sound.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class WorldJobsTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos OTHER = new BlockPos(6, 64, 0);

    /**
     * Lists the sounds the level recorded, in play order; callers clear the list first when they
     * only want new sounds.
     */
    private static List<SoundEvent> sounds(ServerLevel level) {
        return level.playedSounds.stream().map(ServerLevel.PlayedSound::sound).toList();
    }

    /**
     * Item entities inside a box that reaches two blocks out from pos on every side.
     */
    private static List<ItemEntity> items(ServerLevel level, BlockPos pos) {
        return level.getEntities(null, new AABB(pos.getX() - 2, pos.getY() - 2, pos.getZ() - 2, pos.getX() + 3, pos.getY() + 3, pos.getZ() + 3)).stream()
                .filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    private static ItemStack chestItem() {
        return new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get());
    }

    /**
     * An empty-handed right-click; the cast assumes that the use opened a SenderChestMenu.
     */
    private static SenderChestMenu open(TestWorld world, ServerPlayer player, BlockPos pos) {
        world.use(player, pos, ItemStack.EMPTY);
        return (SenderChestMenu) player.containerMenu;
    }

    /**
     * Sends the click through the client game mode as the client player, with mouse button 0.
     */
    private static void click(SenderChestMenu menu, int slot, ClickType type) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryMouseClick(menu.containerId, slot, 0, type, mc.player);
    }

    private static void button(SenderChestMenu menu, int id) {
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Test
    void placingTheChestFacesThePlacerAndRegistersIt() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);

        // The placer stands south of the chest facing north, so the chest faces south, toward
        // them.
        assertEquals(Direction.SOUTH, world.level.getBlockState(POS).getValue(SenderChestBlock.FACING));
        assertTrue(chest.isWhitelisted(world.dev.getUUID()));
        // The default name is built from the placer's name, here the host player Dev.
        assertEquals("Dev's Senderchest", chest.getSenderChestName());
        SenderChestRegistry.Entry entry = SenderChestRegistry.get(world.host.server).getEntry(chest.getSenderChestId());
        assertEquals(SenderChestRegistry.RegistryState.PLACED, entry.state());
        assertEquals(POS, entry.pos());
        // Placing the chest uses up the single item in hand.
        assertTrue(world.dev.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
    }

    @Test
    void rightClickOpensTheCargoMenuAndTheLid() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        world.tick(1);
        world.level.playedSounds.clear();

        SenderChestMenu menu = open(world, world.dev, POS);
        // Indices 0 to 26 belong to the chest, and index 27 onward holds the 36 player inventory
        // slots, for 63 in total.
        assertEquals(63, menu.slots.size());
        assertSame(chest, menu.getSlot(26).container);
        assertSame(world.dev.getInventory(), menu.getSlot(27).container);
        assertTrue(sounds(world.level).contains(ModSounds.LID_OPEN.get()));
        assertTrue(chest.hasOpeners());
        // Five ticks leave the lid part-way open, and six more open it fully.
        world.tick(5);
        float half = chest.getPhysicalLidProgressForCollision();
        assertTrue(half > 0.0F && half < 1.0F, "lid half way: " + half);
        world.tick(6);
        assertEquals(1.0F, chest.getPhysicalLidProgressForCollision());
        SenderChestBlockEntity client = (SenderChestBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS);
        // The client-side block entity's openness is checked as well, to show that the opening
        // reached the client.
        assertTrue(client.getOpenNess(1.0F) > 0.0F);

        world.dev.closeContainer();
        assertFalse(chest.hasOpeners());
        assertTrue(sounds(world.level).contains(ModSounds.LID_CLOSE.get()));
        world.tick(16); // the wake may wait for the opener recheck already scheduled
        assertEquals(0.0F, chest.getPhysicalLidProgressForCollision());
    }

    @Test
    void cargoMenuMovesStacksAndFillsThePearlReservoir() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        world.dev.getInventory().setItem(9, new ItemStack(Items.LIME_DYE, 40));
        world.dev.getInventory().setItem(10, chestItem());
        world.dev.getInventory().setItem(11, new ItemStack(Items.ENDER_PEARL, 16));
        SenderChestMenu menu = open(world, world.dev, POS);

        // Menu slot 27 maps to inventory slot 9, which holds the 40 dye; shift-clicking moves the
        // dye into chest slot 0.
        click(menu, 27, ClickType.QUICK_MOVE);
        assertEquals(40, chest.getItem(0).getCount());
        click(menu, 0, ClickType.QUICK_MOVE);
        assertTrue(chest.getItem(0).isEmpty());
        // Moved back, the dye lands in inventory slot 8.
        assertEquals(40, world.dev.getInventory().getItem(8).getCount());

        // Menu slot 28 holds the sender chest item. Shift-clicking it is refused, and the client
        // menu shows the nice_try status.
        click(menu, 28, ClickType.QUICK_MOVE);
        assertFalse(chest.containsSenderChestCargo());
        SenderChestMenu clientMenu = (SenderChestMenu) Minecraft.getInstance().player.containerMenu;
        assertEquals(TestWorld.text("message.senderchest.nice_try"), clientMenu.getUiStatusMessage().getString());

        // All 16 pearls shift-clicked from menu slot 29 go into the reservoir.
        click(menu, 29, ClickType.QUICK_MOVE);
        assertEquals(16, chest.getPearlCount());
        assertTrue(world.dev.getInventory().getItem(11).isEmpty());
        // Reservoir buttons traced below: right takes one pearl to the cursor, left with pearls
        // held puts them back, and left with an empty cursor takes 16. A further left returns
        // them, and shift empties the reservoir into the player inventory.
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_RIGHT);
        assertEquals(1, menu.getCarried().getCount());
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(16, chest.getPearlCount());
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        assertEquals(16, menu.getCarried().getCount());
        assertEquals(0, chest.getPearlCount());
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        assertEquals(16, chest.getPearlCount());
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_SHIFT);
        assertEquals(0, chest.getPearlCount());
        assertEquals(16, world.dev.getInventory().items.stream().filter(s -> s.is(Items.ENDER_PEARL)).mapToInt(ItemStack::getCount).sum());
        // The client menu's synced pearl count reads zero as well.
        assertEquals(0, clientMenu.getPearlCount());
    }

    @Test
    void survivalBreakDropsThePackedChestWhichPlacesBackWithItsData() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        SenderChestBlockEntity peer = world.placeChest(world.dev, OTHER);
        world.use(world.dev, POS, new ItemStack(Items.ENDER_PEARL));
        world.use(world.dev, OTHER, new ItemStack(Items.ENDER_PEARL));
        assertTrue(chest.isLinkedTo(peer.getSenderChestId()));
        chest.setItem(3, new ItemStack(Items.LIME_DYE, 7));
        chest.addPearls(20);
        chest.setLinkRankForTesting(3);
        chest.getLinkUpgradeContainer().setItem(0, new ItemStack(Items.ENDER_EYE));
        ServerPlayer friend = world.join("Friend");
        chest.addToWhitelist(friend.getUUID(), "Friend");
        UUID id = chest.getSenderChestId();

        // A survival break removes the block and its registry entry and drops exactly one item
        // that carries the chest's data.
        assertTrue(world.dev.gameMode.destroyBlock(POS));
        assertTrue(world.level.getBlockState(POS).isAir());
        assertNull(SenderChestRegistry.get(world.host.server).getEntry(id));
        List<ItemEntity> drops = items(world.level, POS);
        assertEquals(1, drops.size());
        ItemStack packed = drops.get(0).getItem();
        assertTrue(SenderChestBlock.hasPortableMachineData(packed));

        BlockPos again = new BlockPos(0, 64, 8);
        // Placed again by Friend at a new spot, the packed item restores the id, name, contents,
        // rank, upgrade slot, link and whitelist. The registry entry moves to the new position.
        SenderChestBlockEntity restored = world.placeChest(friend, again, packed.copy());
        assertEquals(id, restored.getSenderChestId());
        assertEquals("Dev's Senderchest", restored.getSenderChestName());
        assertEquals(7, restored.getItem(3).getCount());
        assertEquals(20, restored.getPearlCount());
        assertEquals(3, restored.getLinkRank());
        assertEquals(1, restored.getLinkUpgradeEyeCount());
        assertTrue(restored.isLinkedTo(peer.getSenderChestId()));
        assertTrue(restored.isWhitelisted(world.dev.getUUID()) && restored.isWhitelisted(friend.getUUID()));
        assertEquals(again, SenderChestRegistry.get(world.host.server).getEntry(id).pos());
    }

    @Test
    void explosionsSpareSenderchestsAndTheirItems() {
        TestWorld world = TestWorld.start();
        world.placeChest(world.dev, POS);
        BlockPos stone = POS.relative(Direction.EAST);
        world.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // A loose sender chest item and a dye item lie near the blast; only the dye entity is
        // destroyed.
        ItemEntity droppedChest = new ItemEntity(world.level, 0.5D, 65.0D, 1.5D, chestItem());
        ItemEntity droppedDye = new ItemEntity(world.level, 1.5D, 65.0D, 0.5D, new ItemStack(Items.LIME_DYE));
        world.level.addFreshEntity(droppedChest);
        world.level.addFreshEntity(droppedDye);

        // A power 3 explosion centred in the chest's block destroys the stone beside it but leaves
        // the chest in place.
        world.level.explode(null, 0.5D, 64.5D, 0.5D, 3.0F);

        assertTrue(world.level.getBlockState(POS).is(ModBlocks.SENDER_CHEST.get()));
        assertTrue(world.level.getBlockState(stone).isAir());
        assertFalse(droppedChest.isRemoved());
        assertTrue(droppedDye.isRemoved());
    }

    @Test
    void comparatorFollowsCargoFullness() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        BlockState state = world.level.getBlockState(POS);
        assertTrue(state.hasAnalogOutputSignal());
        assertEquals(0, state.getAnalogOutputSignal(world.level, POS));
        chest.setItem(0, new ItemStack(Items.LIME_DYE));
        // A single item already gives signal 1, and every cargo slot holding 64 gives 15.
        assertEquals(1, state.getAnalogOutputSignal(world.level, POS));
        for (int slot = 0; slot < SenderChestBlockEntity.CARGO_SLOTS; slot++) {
            chest.setItem(slot, new ItemStack(Items.LIME_DYE, 64));
        }
        assertEquals(15, state.getAnalogOutputSignal(world.level, POS));
    }

    @Test
    void legacyExtensionPassesUseSignalsAndRemovalToItsAnchor() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity anchor = world.placeChest(world.dev, POS);
        SenderChestBlockEntity peer = world.placeChest(world.dev, OTHER);
        BlockPos extension = POS.relative(Direction.WEST);
        // The extension is set directly with setBlock, west of the anchor and facing south like
        // it.
        world.level.setBlock(extension, ModBlocks.SENDER_CHEST_EXTENSION.get().defaultBlockState()
                .setValue(SenderChestExtensionBlock.FACING, Direction.SOUTH), 3);

        // Right-clicking the extension opens the anchor's menu, and a pearl used on the extension
        // pairs the anchor.
        world.use(world.dev, extension, ItemStack.EMPTY);
        assertInstanceOf(SenderChestMenu.class, world.dev.containerMenu);
        assertTrue(((SenderChestMenu) world.dev.containerMenu).isForSenderChest(anchor));
        world.dev.closeContainer();

        world.use(world.dev, extension, new ItemStack(Items.ENDER_PEARL));
        world.use(world.dev, OTHER, new ItemStack(Items.ENDER_PEARL));
        assertTrue(anchor.isLinkedTo(peer.getSenderChestId()));

        anchor.addPearls(1);
        anchor.setItem(0, new ItemStack(Items.LIME_DYE, 64));
        BlockState extensionState = world.level.getBlockState(extension);
        // The extension reports the same comparator value as its anchor.
        assertEquals(world.level.getBlockState(POS).getAnalogOutputSignal(world.level, POS),
                extensionState.getAnalogOutputSignal(world.level, extension));
        // A redstone block west of the extension starts the anchor's send charge at once and takes
        // its single pearl.
        world.level.setBlock(extension.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(anchor.isSendCharging());
        assertEquals(0, anchor.getPearlCount());

        world.tick(SenderChestBlockEntity.SEND_CHARGE_TICKS + 2);
        // Breaking the extension removes the anchor; later, breaking a re-placed anchor removes
        // the re-added extension.
        assertTrue(world.dev.gameMode.destroyBlock(extension));
        assertTrue(world.level.getBlockState(POS).isAir());

        world.placeChest(world.dev, POS);
        world.level.setBlock(extension, extensionState, 3);
        assertTrue(world.dev.gameMode.destroyBlock(POS));
        assertTrue(world.level.getBlockState(extension).isAir());
    }

    @Test
    void strangersAndBlockedLidsAreRefused() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        ServerPlayer stranger = world.join("Stranger");
        // The stranger stands two blocks south of the chest, where placeChest stands its players.
        stranger.setPos(0.5D, 64.0D, 2.5D);
        String denied = TestWorld.text("message.senderchest.access_denied");

        // Opening, pairing and breaking are each refused with a message, and the block and
        // whitelist are left unchanged.
        world.use(stranger, POS, ItemStack.EMPTY);
        assertSame(stranger.inventoryMenu, stranger.containerMenu);
        assertEquals(denied, TestWorld.lastMessage(stranger));
        stranger.messages.clear();
        world.use(stranger, POS, new ItemStack(Items.ENDER_PEARL));
        assertEquals(denied, TestWorld.lastMessage(stranger));
        assertFalse(stranger.gameMode.destroyBlock(POS));
        assertEquals(TestWorld.text("message.senderchest.break_access_denied"), TestWorld.lastMessage(stranger));
        assertTrue(world.level.getBlockState(POS).is(ModBlocks.SENDER_CHEST.get()));
        assertFalse(chest.isWhitelisted(stranger.getUUID()));

        // Stone on top blocks the lid, so even the owner gets no menu and the chest gains no
        // opener.
        world.level.setBlock(POS.relative(Direction.UP), Blocks.STONE.defaultBlockState(), 3);
        world.use(world.dev, POS, ItemStack.EMPTY);
        assertSame(world.dev.inventoryMenu, world.dev.containerMenu);
        assertFalse(chest.hasOpeners());
    }

    @Test
    void senderchestItemsStayOutOfCargoAndBlockBreaking() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        world.dev.getInventory().setItem(1, chestItem());
        SenderChestMenu menu = open(world, world.dev, POS);
        menu.setCarried(chestItem());
        // A carried chest item dropped on slot 4 and a hotbar-1 swap into slot 5 are both refused.
        // Each refusal bumps the status serial, which reaches 2.
        click(menu, 4, ClickType.PICKUP);
        Minecraft.getInstance().gameMode.handleInventoryMouseClick(menu.containerId, 5, 1, ClickType.SWAP, world.dev);
        assertFalse(chest.containsSenderChestCargo());
        assertEquals(2, menu.getUiStatusSerial());
        assertEquals(TestWorld.text("message.senderchest.nice_try"), menu.getUiStatusMessage().getString());
        world.dev.closeContainer();

        // A sender chest held in the cargo blocks breaking, with its own message.
        chest.setItem(2, chestItem());
        assertFalse(world.dev.gameMode.destroyBlock(POS));
        assertEquals(TestWorld.text("message.senderchest.break_nested_senderchest"), TestWorld.lastMessage(world.dev));
        chest.setItem(2, ItemStack.EMPTY);

        // In creative with all 36 inventory slots full, breaking is refused, since the packed
        // chest would have nowhere to go.
        world.dev.getAbilities().instabuild = true;
        for (int slot = 0; slot < 36; slot++) {
            world.dev.getInventory().setItem(slot, new ItemStack(Items.LIME_DYE));
        }
        assertFalse(world.dev.gameMode.destroyBlock(POS));
        assertEquals(TestWorld.text("message.senderchest.break_inventory_full"), TestWorld.lastMessage(world.dev));
        assertTrue(world.level.getBlockState(POS).is(ModBlocks.SENDER_CHEST.get()));
    }

    @Test
    void creativeBreakPacksTheChestIntoTheInventoryAndCreativePlacingUsesItUp() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        chest.setItem(0, new ItemStack(Items.LIME_DYE, 5));
        world.dev.getAbilities().instabuild = true;

        // A creative break puts the packed chest into the first inventory slot and drops nothing.
        // Its name adds the chest's name after an em dash.
        assertTrue(world.dev.gameMode.destroyBlock(POS));
        assertTrue(items(world.level, POS).isEmpty());
        ItemStack packed = world.dev.getInventory().getItem(0);
        assertTrue(SenderChestBlock.hasPortableMachineData(packed));
        assertEquals("Senderchest \u2014 Dev's Senderchest", packed.getHoverName().getString());

        // Placing a packed chest uses it up even in creative, while a plain chest item placed in
        // creative is kept.
        SenderChestBlockEntity placed = world.placeChest(world.dev, POS, packed);
        assertEquals(5, placed.getItem(0).getCount());
        assertTrue(world.dev.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        world.dev.getInventory().setItem(0, chestItem());
        world.placeChest(world.dev, OTHER, world.dev.getInventory().getItem(0));
        assertEquals(1, world.dev.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void pearlReservoirHoldsTenStacksOfSixteen() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        world.dev.getInventory().setItem(9, new ItemStack(Items.ENDER_PEARL, 16));
        SenderChestMenu menu = open(world, world.dev, POS);
        // Nine stacks of 16 fill the reservoir to 144. Right then takes one pearl, leaving 143,
        // and a second right puts it back.
        for (int i = 0; i < 9; i++) {
            menu.setCarried(new ItemStack(Items.ENDER_PEARL, 16));
            button(menu, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        }
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_RIGHT);
        assertEquals(1, menu.getCarried().getCount());
        assertEquals(143, chest.getPearlCount());
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_RIGHT);
        assertTrue(menu.getCarried().isEmpty());

        click(menu, 27, ClickType.QUICK_MOVE);
        // The 16 pearls from inventory slot 9 bring it to 160, ten slots of 16, so a further left
        // leaves the held stack untouched.
        assertEquals(160, chest.getPearlCount());
        menu.setCarried(new ItemStack(Items.ENDER_PEARL, 16));
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_LEFT);
        assertEquals(16, menu.getCarried().getCount());
        for (int slot = SenderChestBlockEntity.PEARL_START; slot < SenderChestBlockEntity.PEARL_END; slot++) {
            assertEquals(16, chest.getItem(slot).getCount());
        }
        world.dev.getInventory().setItem(10, new ItemStack(Items.ENDER_PEARL, 16));
        // With the reservoir full, pearls shift-clicked from inventory slot 10 go to cargo slot 0
        // instead.
        click(menu, 28, ClickType.QUICK_MOVE);
        assertEquals(160, chest.getPearlCount());
        assertEquals(16, chest.getItem(0).getCount());

        // 34 slots hold dye and two stay empty, so shift returns only two stacks (32 pearls),
        // leaving 160 - 32 = 128.
        for (int slot = 0; slot < 36; slot++) {
            world.dev.getInventory().setItem(slot, slot < 34 ? new ItemStack(Items.LIME_DYE) : ItemStack.EMPTY);
        }
        button(menu, SenderChestMenu.BUTTON_RESERVOIR_SHIFT);
        assertEquals(128, chest.getPearlCount());
    }
}
