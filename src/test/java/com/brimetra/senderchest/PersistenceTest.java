/*
 * Saves and reloads a test world to check that sender chest state survives a restart. Each test
 * places chests at four fixed positions and pairs them by using an ender pearl on each chest in
 * turn. It then either restarts through TestWorld, or stops the host, edits the saved block-entity
 * NBT in blocks.dat and starts a new Host on the same folder. After loading, the tests check the
 * block entities, the chest registry and the known-player registry. Where links are involved, a
 * redstone-triggered send proves them by swapping the first cargo slot between two chests.
 */
package com.brimetra.senderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.menu.KnownPlayerRegistry;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.Host;

class PersistenceTest {
    /**
     * Four chest positions, four blocks apart along x at height 64.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(4, 64, 0);
    private static final BlockPos C = new BlockPos(8, 64, 0);
    private static final BlockPos D = new BlockPos(12, 64, 0);

    @Test
    void worldSurvivesAStopAndAStart() {
        TestWorld world = TestWorld.start();
        ServerPlayer alex = world.join("Alex");
        SenderChestBlockEntity a = world.placeChest(world.dev, A);
        world.placeChest(world.dev, B);
        world.placeChest(world.dev, C);
        world.placeChest(world.dev, D);
        // A is set to rank 2 before being paired with three chests, and the reloaded chest is
        // expected to report that same rank.
        a.setLinkRankForTesting(2);
        pair(world, A, B);
        pair(world, A, C);
        pair(world, A, D);
        UUID bId = chest(world.level, B).getSenderChestId();
        UUID cId = chest(world.level, C).getSenderChestId();
        UUID dId = chest(world.level, D).getSenderChestId();
        // Removing D leaves B and C linked in pairing order, and the registry is expected to list
        // D as a disconnected peer of A.
        assertEquals(SenderChestBlockEntity.ConnectionRemoveResult.REMOVED, a.tryRemoveConnection(world.host.server, dId));
        assertEquals(SenderChestBlockEntity.DestinationSelectResult.SELECTED, a.trySelectDestination(cId));
        a.setItem(3, new ItemStack(Items.RESPAWN_ANCHOR, 5));
        a.addPearls(12);
        a.setAllowRemoteSwaps(false);
        // After the upgrade runs, the reloaded chest is expected to report 2 ingredients and 1 eye
        // from these slots.
        a.getLinkUpgradeContainer().setItem(0, new ItemStack(Items.ENDER_PEARL, 16));
        a.getLinkUpgradeContainer().setItem(1, new ItemStack(Items.ENDER_PEARL, 16));
        a.getLinkUpgradeContainer().setItem(2, new ItemStack(Items.ENDER_EYE, 2));
        assertEquals(SenderChestBlockEntity.DimensionalUpgradeResult.STARTED, a.tryStartDimensionalUpgrade(world.dev));
        // One tick past the animation length, so the upgrade has finished before the world is
        // saved.
        world.tick(SenderChestBlockEntity.UPGRADE_ANIMATION_TICKS + 1);
        assertTrue(a.renameSenderChest(world.dev, "Vault"));
        a.addToWhitelist(alex.getUUID(), "Alex");
        a.addPendingWhitelistName("Steve");
        UUID aId = a.getSenderChestId();
        BlockState stateBefore = world.level.getBlockState(A);

        // restart stops the host, which saves the world, then starts a new one from the same
        // folder; every check below reads only the reloaded world.
        TestWorld after = world.restart();
        SenderChestBlockEntity loaded = chest(after.level, A);
        assertEquals(stateBefore, after.level.getBlockState(A));
        assertEquals(aId, loaded.getSenderChestId());
        assertEquals("Vault", loaded.getSenderChestName());
        assertTrue(loaded.getItem(3).is(Items.RESPAWN_ANCHOR) && loaded.getItem(3).getCount() == 5);
        assertEquals(12, loaded.getPearlCount());
        assertEquals(2, loaded.getLinkUpgradeIngredientCount());
        assertEquals(1, loaded.getLinkUpgradeEyeCount());
        assertEquals(2, loaded.getLinkRank());
        assertFalse(loaded.allowsRemoteSwaps());
        assertTrue(loaded.isDimensionalUpgraded());
        // Links keep their pairing order across the save: B, then C, with D gone.
        assertEquals(List.of(bId, cId), loaded.getLinkedChestIds());
        assertEquals(cId, loaded.getSelectedDestinationId());
        assertEquals(Set.of(world.dev.getUUID(), alex.getUUID()), loaded.getWhitelistedPlayers());
        assertEquals("Alex", loaded.getWhitelistedDisplayName(alex.getUUID()));
        assertEquals(Set.of("Steve"), loaded.getPendingWhitelistNames());
        assertTrue(chest(after.level, B).isLinkedTo(aId));

        SenderChestRegistry registry = SenderChestRegistry.get(after.host.server);
        // The registry entry is compared as a whole, so its dimension, position, saved name and
        // both flags must all round-trip.
        assertEquals(new SenderChestRegistry.Entry(after.level.dimension(), A, "Vault", false, true), registry.getEntry(aId));
        assertEquals(B, registry.getEntry(bId).pos());
        assertEquals("Vault", registry.getKnownName(aId));
        assertEquals(Set.of(dId), registry.getDisconnectedPeers(aId));
        assertTrue(KnownPlayerRegistry.get(after.host.server).snapshot()
                .contains(new KnownPlayerRegistry.Entry(alex.getUUID(), "Alex")));
    }

    @Test
    void aChestSavedWhileUpgradingComesBackIdleAndSends() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity a = world.placeChest(world.dev, A);
        world.placeChest(world.dev, B);
        pair(world, A, B);
        a.setAllowRemoteSwaps(false);
        a.getLinkUpgradeContainer().setItem(0, new ItemStack(Items.ENDER_PEARL, 10));
        // Starting a rank upgrade with 10 pearls; one tick later the block state shows both
        // CHARGING and UPGRADING, and that is the state that gets saved.
        assertEquals(SenderChestBlockEntity.LinkUpgradeResult.STARTED, a.tryStartLinkRankUpgrade(world.dev));
        world.tick(1);
        BlockState saved = world.level.getBlockState(A);
        assertTrue(saved.getValue(SenderChestBlock.CHARGING) && saved.getValue(SenderChestBlock.UPGRADING));
        fill(a, Items.LIME_DYE);
        fill(chest(world.level, B), Items.YELLOW_DYE);

        TestWorld after = world.restart();
        // One tick after load, both flags are cleared and the animation has stopped. The rank of 2
        // shows that the upgrade result was kept.
        after.tick(1);
        BlockState loaded = after.level.getBlockState(A);
        assertFalse(loaded.getValue(SenderChestBlock.CHARGING) || loaded.getValue(SenderChestBlock.UPGRADING));
        assertFalse(chest(after.level, A).isUpgradeAnimating());
        assertEquals(2, chest(after.level, A).getLinkRank());
        // Remote swaps are off on A, yet a send started at A itself still swaps, so lime and
        // yellow dye trade places.
        sendWithRedstone(after.level, A, after.host);
        assertSwapped(after.level, A, Items.YELLOW_DYE, B, Items.LIME_DYE);
    }

    @Test
    void legacyLinksMigrateOnTheFirstScheduledTickAndThenSend() throws IOException {
        TestWorld world = TestWorld.start();
        for (BlockPos pos : List.of(A, B, C, D)) {
            // A and C get lime dye and B and D get yellow, each with four pearls, so a swap shows
            // on both pairs.
            fill(world.placeChest(world.dev, pos), pos.equals(A) || pos.equals(C) ? Items.LIME_DYE : Items.YELLOW_DYE);
        }
        pair(world, A, B);
        pair(world, C, D);
        UUID aId = chest(world.level, A).getSenderChestId();
        UUID bId = chest(world.level, B).getSenderChestId();
        world.host.stop();
        // An older save: no registry data, A/B carry only the single UUID link, C/D only a position link.
        Files.delete(world.worldDir.resolve("data/senderchest_registry.dat"));
        // A and B keep only their single LinkedSenderChestId. C and D lose every id and get a
        // LinkedDimension and LinkedPos pointing at each other.
        editSavedChests(world.worldDir, (pos, tag) -> {
            tag.remove("LinkedSenderChestIds");
            tag.remove("SelectedSenderChestId");
            if (pos.equals(C) || pos.equals(D)) {
                tag.remove("LinkedSenderChestId");
                tag.remove("SenderChestId");
                tag.putString("LinkedDimension", "minecraft:overworld");
                tag.putLong("LinkedPos", (pos.equals(C) ? D : C).asLong());
            }
        });

        Host host = Host.start(world.worldDir);
        ServerLevel level = host.server.overworld();
        // Right after load, before any tick, C has no id links and holds only the legacy position.
        assertEquals(List.of(), chest(level, C).getLinkedChestIds());
        assertEquals(D, chest(level, C).getLinkedPos());
        // Two ticks let the scheduled tick run the migration: id links are rebuilt for both pairs,
        // the legacy position is cleared, and the registry is refilled.
        host.tick(2);
        SenderChestRegistry registry = SenderChestRegistry.get(host.server);
        assertEquals(List.of(bId), chest(level, A).getLinkedChestIds());
        assertEquals(A, registry.getEntry(aId).pos());
        SenderChestBlockEntity c = chest(level, C);
        SenderChestBlockEntity d = chest(level, D);
        assertEquals(List.of(d.getSenderChestId()), c.getLinkedChestIds());
        assertEquals(List.of(c.getSenderChestId()), d.getLinkedChestIds());
        assertNull(c.getLinkedPos());
        assertEquals(D, registry.getEntry(d.getSenderChestId()).pos());

        sendWithRedstone(level, A, host);
        assertSwapped(level, A, Items.YELLOW_DYE, B, Items.LIME_DYE);
        sendWithRedstone(level, C, host);
        assertSwapped(level, C, Items.YELLOW_DYE, D, Items.LIME_DYE);
    }

    @Test
    void oddSavedValuesAreCleanedOnLoad() throws IOException {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity a = world.placeChest(world.dev, A);
        world.placeChest(world.dev, B);
        world.placeChest(world.dev, C);
        world.placeChest(world.dev, D);
        a.setLinkRankForTesting(2);
        pair(world, A, B);
        pair(world, A, C);
        UUID aId = a.getSenderChestId();
        UUID bId = chest(world.level, B).getSenderChestId();
        UUID cId = chest(world.level, C).getSenderChestId();
        assertEquals(SenderChestBlockEntity.ConnectionRemoveResult.REMOVED, a.tryRemoveConnection(world.host.server, cId));
        world.host.stop();
        editSavedChests(world.worldDir, (pos, tag) -> {
            if (pos.equals(A)) {
                // a link the registry records as disconnected, a bad UUID, an out-of-range rank, a blank name,
                // a foreign item in the upgrade slots and a whitelist entry that is no UUID
                ListTag links = tag.getList("LinkedSenderChestIds", Tag.TAG_STRING);
                links.add(StringTag.valueOf(cId.toString()));
                links.add(StringTag.valueOf("not-a-uuid"));
                tag.putInt("LinkRank", 9);
                tag.putString("SenderChestName", " ");
                NonNullList<ItemStack> upgradeSlots = NonNullList.withSize(SenderChestBlockEntity.LINK_UPGRADE_SLOTS, ItemStack.EMPTY);
                upgradeSlots.set(0, new ItemStack(Items.GRAY_DYE));
                tag.put("LinkUpgradeInventory", ContainerHelper.saveAllItems(new CompoundTag(), upgradeSlots, RegistryAccess.EMPTY));
                tag.getList("Whitelist", Tag.TAG_STRING).add(StringTag.valueOf("nobody"));
            } else if (pos.equals(D)) {
                // D carries A's UUID as well: a copied chest
                tag.putString("SenderChestId", aId.toString());
                tag.putString("LinkedSenderChestId", bId.toString());
            }
        });

        Host host = Host.start(world.worldDir);
        ServerLevel level = host.server.overworld();
        // Two ticks let the load cleanup and the scheduled work run before anything is checked.
        host.tick(2);
        SenderChestBlockEntity loaded = chest(level, A);
        assertEquals(aId, loaded.getSenderChestId());
        // The link to C, which the registry lists as disconnected, and the unparseable entry are
        // both dropped, leaving only B.
        assertEquals(List.of(bId), loaded.getLinkedChestIds());
        // The out-of-range saved rank 9 loads as 4.
        assertEquals(4, loaded.getLinkRank());
        // A blank saved name falls back to the default name.
        assertEquals("Senderchest", loaded.getSenderChestName());
        assertTrue(loaded.getLinkUpgradeContainer().isEmpty());
        // Only the host player stays whitelisted; the "nobody" entry is dropped.
        assertEquals(Set.of(host.player.getUUID()), loaded.getWhitelistedPlayers());
        SenderChestBlockEntity copy = chest(level, D);
        // The copied chest D gets a fresh id in place of A's, loses its link to B, and is
        // registered at its own position under the new id.
        assertNotEquals(aId, copy.getSenderChestId());
        assertEquals(List.of(), copy.getLinkedChestIds());
        assertEquals(D, SenderChestRegistry.get(host.server).getEntry(copy.getSenderChestId()).pos());
    }

    private static SenderChestBlockEntity chest(ServerLevel level, BlockPos pos) {
        return (SenderChestBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Pairing is two pearl uses, first chest then second. The last message must be the
     * pair-success text, so a failed pairing stops the test here.
     */
    private static void pair(TestWorld world, BlockPos first, BlockPos second) {
        world.use(world.dev, first, new ItemStack(Items.ENDER_PEARL));
        world.use(world.dev, second, new ItemStack(Items.ENDER_PEARL));
        assertEquals(TestWorld.text("message.senderchest.pair_success"), TestWorld.lastMessage(world.dev));
    }

    /**
     * Three items go into cargo slot 0 and four pearls into the reservoir.
     */
    private static void fill(SenderChestBlockEntity chest, Item cargo) {
        chest.setItem(0, new ItemStack(cargo, 3));
        chest.addPearls(4);
    }

    /** A redstone block is set beside the chest, then the send charges to its end. */
    private static void sendWithRedstone(ServerLevel level, BlockPos chest, Host host) {
        // Flag 3 notifies neighbours and clients, so the chest sees the redstone signal as soon as
        // the block is set.
        level.setBlock(chest.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Two ticks beyond the charge time, so the swap has completed before anything is asserted.
        host.tick(SenderChestBlockEntity.SEND_CHARGE_TICKS + 2);
    }

    private static void assertSwapped(ServerLevel level, BlockPos source, Item sourceNow, BlockPos target, Item targetNow) {
        assertEquals(sourceNow, chest(level, source).getItem(0).getItem());
        assertEquals(targetNow, chest(level, target).getItem(0).getItem());
    }

    /** Rewrites the senderchest block entities in the stopped overworld's saved file, as an older save would hold them. */
    private static void editSavedChests(Path worldDir, BiConsumer<BlockPos, CompoundTag> edit) throws IOException {
        // The overworld's block entities are read from a single blocks.dat at the world root,
        // under the BlockEntities list.
        Path file = worldDir.resolve("blocks.dat");
        CompoundTag root = NbtIo.read(file);
        ListTag blockEntities = root.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag tag = blockEntities.getCompound(i);
            // Only entries with the sender chest's block-entity id are edited, and each entry's
            // position comes from its x, y and z ints.
            if (tag.getString("id").equals("senderchest:senderchest")) {
                edit.accept(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")), tag);
            }
        }
        // The edited tree is written back to the same file so that the next Host.start reads it.
        NbtIo.write(root, file);
    }
}
