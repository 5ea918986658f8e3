/*
 * Checks the senderchest operator commands by sending them through the server's command dispatcher
 * at chests placed in a TestWorld, and compares the exact chat lines each command returns. run()
 * sends one command as a given player and returns only the messages added during that call.
 * lookAt() places the player so that the command's "chest in view" targeting finds the chest at
 * POS. The tests cover the normal operator path, placing a test copy while the original still
 * stands, and the refusals for a non-operator, a bad name, no chest in view and a block that is
 * not a chest.
 */
package com.brimetra.senderchest.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SenderChestTestCommandsTest {
    /**
     * The chest under test. lookAt(player, POS) puts the player at x 0.5, z 8.5, which is two
     * blocks south of it.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 6);

    /** The player types the command; returns the messages it got back. */
    private static List<String> run(TestWorld world, ServerPlayer player, String command) {
        // The player's message count is taken before the command runs, so that the sublist below
        // holds only the replies to this command. The sublist is copied by toList() before it is
        // returned.
        int before = player.messages.size();
        world.host.server.getCommands().performPrefixedCommand(new CommandSourceStack(player), "/senderchest " + command);
        return player.messages.subList(before, player.messages.size()).stream().map(m -> m.getString()).toList();
    }

    /** Stands the player two blocks south of pos, looking down at it. */
    private static void lookAt(ServerPlayer player, BlockPos pos) {
        // The +0.5 centres the player on the block column. Yaw 180 faces north, toward smaller z
        // and back at pos, and pitch 35 tilts the view down onto the chest.
        player.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D);
        player.setYRot(180.0F);
        player.setXRot(35.0F);
    }

    @Test
    void operatorRunsCommandsOnTheChestInView() {
        TestWorld world = TestWorld.start();
        SenderChestBlockEntity chest = world.placeChest(world.dev, POS);
        lookAt(world.dev, POS);
        // The id is read before the commands run, so that the inspect, registry and testcopy
        // output can be checked against it.
        UUID id = chest.getOrCreateSenderChestId();

        assertTrue(run(world, world.dev, "testplayer Dev").contains(
                "[Senderchest Test] PASS: this whitelisted identity is accepted by the chest."));
        assertTrue(run(world, world.dev, "testplayer Stranger").contains(
                "[Senderchest Test] PASS: this non-whitelisted identity is correctly denied."));
        // The inspect and registry lines are checked only by prefix, because the text after the ID
        // and location is not fixed here.
        assertTrue(run(world, world.dev, "inspect").get(0).startsWith("[Senderchest Inspect] ID=" + id + " | "));
        assertTrue(run(world, world.dev, "registry").get(0).startsWith(
                "[Senderchest Registry] ID=" + id + " | State=PLACED | minecraft:overworld 0,64,6"));

        // The copy carries the placed chest's own UUID, so it shares an identity with the original
        // until it is placed.
        assertEquals(List.of("[Senderchest TestCopy] Created one portable test copy with UUID " + id
                + ". Place it while the original remains placed."), run(world, world.dev, "testcopy"));
        assertFalse(portableCopy(world.dev).isEmpty());

        // Rank 3 is shown as the numeral III, and at that rank there is room for 10 connections.
        assertEquals(List.of("[Senderchest SetRank] Link Rank set to III | Connections=0/10"), run(world, world.dev, "setrank 3"));
        assertEquals(3, chest.getLinkRank());
    }

    @Test
    void placingTheTestCopyBesideTheOriginalGivesItANewIdentity() {
        TestWorld world = TestWorld.start();
        BlockPos partnerPos = POS.offset(4, 0, 0);
        SenderChestBlockEntity partner = world.placeChest(world.dev, partnerPos);
        SenderChestBlockEntity original = world.placeChest(world.dev, POS);
        // A pearl used on one chest and then on the other links the two, so the original has a
        // link that must survive the duplicate being placed.
        world.use(world.dev, POS, new ItemStack(Items.ENDER_PEARL));
        world.use(world.dev, partnerPos, new ItemStack(Items.ENDER_PEARL));
        assertTrue(original.isLinkedTo(partner.getOrCreateSenderChestId()));

        lookAt(world.dev, POS);
        run(world, world.dev, "testcopy");
        // The copy goes four blocks west of the original, while the original is still placed, so
        // its identity clashes with a live chest.
        SenderChestBlockEntity placed = world.placeChest(world.dev, POS.offset(-4, 0, 0), portableCopy(world.dev));

        // On a clash the new chest is given a fresh UUID and no links, and the original keeps its
        // link to the partner.
        assertNotEquals(original.getOrCreateSenderChestId(), placed.getOrCreateSenderChestId());
        assertFalse(placed.isLinked());
        assertTrue(original.isLinkedTo(partner.getOrCreateSenderChestId()));
        assertEquals("Duplicate senderchest identity detected. A new UUID was assigned and previous connections were cleared.",
                TestWorld.lastMessage(world.dev));

        // The player is aimed at the original again so that the next testcopy targets a chest.
        lookAt(world.dev, POS);
        // Every inventory slot is filled, so the command has nowhere to put the copy and must
        // refuse.
        for (int slot = 0; slot < world.dev.getInventory().getContainerSize(); slot++) {
            world.dev.getInventory().setItem(slot, new ItemStack(Items.ENDER_PEARL));
        }
        assertEquals(List.of("[Senderchest TestCopy] Free one inventory slot first; no test copy was created."),
                run(world, world.dev, "testcopy"));
    }

    @Test
    void commandsNeedAnOperatorAValidNameAndAChestInView() {
        TestWorld world = TestWorld.start();
        world.placeChest(world.dev, POS);
        ServerPlayer alice = world.join("Alice");
        lookAt(alice, POS);
        // Alice is not an operator, so none of her output may carry a senderchest prefix, and the
        // rank stays at its starting value of 1.
        assertTrue(run(world, alice, "setrank 2").stream().noneMatch(m -> m.startsWith("[Senderchest")));
        assertEquals(1, chest(world).getLinkRank());

        lookAt(world.dev, POS);
        assertEquals(List.of("[Senderchest Test] Invalid player name. Use 1-16 letters, numbers, or underscores."),
                run(world, world.dev, "testplayer Bad-Name"));

        // Pitch -60 aims the view upward, so no chest lies on the view ray.
        world.dev.setXRot(-60.0F);
        assertEquals(List.of("[Senderchest Test] Look directly at a Senderchest within 8 blocks and run the command again."),
                run(world, world.dev, "testplayer Dev"));
        assertEquals(List.of("[Senderchest Inspect] Look directly at a Senderchest within 8 blocks."), run(world, world.dev, "inspect"));
        assertEquals(List.of("[Senderchest Registry] Look directly at a Senderchest within 8 blocks."), run(world, world.dev, "registry"));

        // Stone is placed one block south of the chest, between it and the player. With pitch 60
        // the steep downward ray hits the stone first, so the target is a block that is not a
        // chest.
        world.level.setBlock(POS.offset(0, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        world.dev.setXRot(60.0F);
        assertEquals(List.of("[Senderchest SetRank] The targeted block is not a Senderchest."), run(world, world.dev, "setrank 2"));
        assertEquals(List.of("[Senderchest Inspect] The targeted block is not a Senderchest."), run(world, world.dev, "inspect"));
    }

    /**
     * Returns a copy of the first inventory stack that has a CUSTOM_DATA component, which the
     * tests use to find the test copy. It returns EMPTY when no stack has one.
     */
    private static ItemStack portableCopy(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.get(DataComponents.CUSTOM_DATA) != null) {
                return stack.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    private static SenderChestBlockEntity chest(TestWorld world) {
        // Reads the chest back from the level rather than keeping a reference, so the check sees
        // whatever block entity is at POS now.
        return (SenderChestBlockEntity) world.level.getBlockEntity(POS);
    }
}
