/*
 * Provides operator-only /senderchest debug subcommands that act on the Senderchest block the
 * caller is looking at. register wires each subcommand to a handler. Every handler first finds the
 * targeted chest with a look-at ray of up to TARGET_DISTANCE blocks, either inline or through
 * targetedChest, and returns 0 with a chat message if no chest is hit. Handlers then read or
 * change the chest's block entity or the SenderChestRegistry and report back through system
 * messages, returning 1 on success and 0 otherwise as the command result.
 */
package com.brimetra.senderchest.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SenderChestTestCommands {
    /**
     * Reach in blocks for the look-at ray used by every handler; the chat messages hard-code 8, so
     * they must change along with this value.
     */
    private static final double TARGET_DISTANCE = 8.0D;

    private SenderChestTestCommands() {
    }

    /**
     * The root requires permission level 2, and each leaf calls getPlayerOrException, so running a
     * subcommand from the console or a command block with no player fails with a command error
     * before any handler runs. The rank argument is bounded to 1-4 by the parser, so out-of-range
     * numbers never reach setRank.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("senderchest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("testplayer")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> runTest(
                                        context.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("inspect")
                        .executes(context -> inspect(context.getSource().getPlayerOrException())))
                .then(Commands.literal("registry")
                        .executes(context -> inspectRegistry(context.getSource().getPlayerOrException())))
                .then(Commands.literal("testcopy")
                        .executes(context -> makeTestCopy(context.getSource().getPlayerOrException())))
                .then(Commands.literal("setrank")
                        .then(Commands.argument("rank", IntegerArgumentType.integer(1, 4))
                                .executes(context -> setRank(context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "rank"))))));
    }

    /**
     * Simulates an arbitrary player against the targeted chest's whitelist and checks the result
     * against whether that name is listed. The name is trimmed first, so 'Alex ' is tested as
     * 'Alex'. Anything outside 1-16 letters, digits or underscores is rejected before any world
     * lookup.
     */
    private static int runTest(ServerPlayer tester, String rawName) {
        String name = rawName == null ? "" : rawName.trim();
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            tester.sendSystemMessage(Component.literal("[Senderchest Test] Invalid player name. Use 1-16 letters, numbers, or underscores."));
            return 0;
        }

        // Passing false leaves fluids out of the ray, so it passes through water. A miss still
        // comes back as a BlockHitResult of type MISS, which is why the instanceof test is paired
        // with the type check.
        HitResult hit = tester.pick(TARGET_DISTANCE, 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            tester.sendSystemMessage(Component.literal("[Senderchest Test] Look directly at a Senderchest within 8 blocks and run the command again."));
            return 0;
        }

        ServerLevel level = tester.serverLevel();
        BlockPos pos = blockHit.getBlockPos();
        if (!(level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest)) {
            tester.sendSystemMessage(Component.literal("[Senderchest Test] The block you are looking at is not a Senderchest."));
            return 0;
        }

        // A listed name reuses the stored UUID, so the fake player matches that whitelist entry
        // exactly. Otherwise a name-based UUID is built from the lowercased name, which gives
        // 'Alex' and 'ALEX' the same test identity on every run.
        UUID storedUuid = senderChest.getWhitelistedUuidByName(name);
        boolean listedByName = storedUuid != null;
        UUID fakeUuid = listedByName
                ? storedUuid
                : UUID.nameUUIDFromBytes(("senderchest:testplayer:" + name.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));

        GameProfile profile = new GameProfile(fakeUuid, name);
        FakePlayer fakePlayer = FakePlayerFactory.get(level, profile);

        // Exact-UUID membership is read on both sides of authorize, so the report shows whether
        // authorize itself changed the chest's whitelist for this UUID.
        boolean exactBefore = senderChest.isWhitelisted(fakeUuid);
        boolean allowed = senderChest.authorize(fakePlayer);
        boolean exactAfter = senderChest.isWhitelisted(fakeUuid);

        tester.sendSystemMessage(Component.literal("[Senderchest Test] Fake player: " + name + " | UUID: " + fakeUuid));
        tester.sendSystemMessage(Component.literal("[Senderchest Test] Listed by name: " + yesNo(listedByName)
                + " | Exact UUID before: " + yesNo(exactBefore)
                + " | Access: " + (allowed ? "ALLOWED" : "DENIED")
                + " | Exact UUID after: " + yesNo(exactAfter)));

        // Only two of the four combinations pass: listed and allowed, or unlisted and denied.
        // Listed-but-denied and unlisted-but-allowed both fall through to FAIL.
        if (listedByName && allowed) {
            tester.sendSystemMessage(Component.literal("[Senderchest Test] PASS: this whitelisted identity is accepted by the chest."));
            return 1;
        }

        if (!listedByName && !allowed) {
            tester.sendSystemMessage(Component.literal("[Senderchest Test] PASS: this non-whitelisted identity is correctly denied."));
            return 1;
        }

        tester.sendSystemMessage(Component.literal("[Senderchest Test] FAIL: whitelist state and authorization result disagree."));
        return 0;
    }

    /**
     * Forces the link rank on the targeted chest, then reports the connection count against the
     * maximum the new rank gives.
     */
    private static int setRank(ServerPlayer tester, int rank) {
        SenderChestBlockEntity chest = targetedChest(tester, "[Senderchest SetRank]");
        if (chest == null) return 0;
        if (!chest.setLinkRankForTesting(rank)) {
            tester.sendSystemMessage(Component.literal("[Senderchest SetRank] Rank must be 1-4."));
            return 0;
        }
        // The parser bounds rank to 1-4, so default stands for rank 4.
        String roman = switch (rank) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> "IV";
        };
        tester.sendSystemMessage(Component.literal("[Senderchest SetRank] Link Rank set to " + roman
                + " | Connections=" + chest.getConnectionCount() + "/" + chest.getMaxConnections()));
        // A lower rank can leave more connections than the new maximum, for example 5 links
        // against a maximum of 3. This method only reports that case and removes no links.
        if (chest.getConnectionCount() > chest.getMaxConnections()) {
            tester.sendSystemMessage(Component.literal("[Senderchest SetRank] Existing links were preserved. This machine is over capacity and cannot add another connection until its rank permits it."));
        }
        return 1;
    }

    /**
     * Prints a one-line summary of the targeted chest. It repeats targetedChest's lookup inline,
     * with the same messages.
     */
    private static int inspect(ServerPlayer tester) {
        HitResult hit = tester.pick(TARGET_DISTANCE, 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            tester.sendSystemMessage(Component.literal("[Senderchest Inspect] Look directly at a Senderchest within 8 blocks."));
            return 0;
        }

        ServerLevel level = tester.serverLevel();
        if (!(level.getBlockEntity(blockHit.getBlockPos()) instanceof SenderChestBlockEntity chest)) {
            tester.sendSystemMessage(Component.literal("[Senderchest Inspect] The targeted block is not a Senderchest."));
            return 0;
        }

        // SelectedLinkID prints LEGACY/NONE when getLinkedChestId returns null. AdminOverride is
        // evaluated for the player running the command, not read from the chest.
        tester.sendSystemMessage(Component.literal("[Senderchest Inspect] ID=" + chest.getOrCreateSenderChestId()
                + " | Name=" + chest.getSenderChestName()
                + " | LinkRank=" + chest.getLinkRank()
                + " | RemoteSwaps=" + (chest.allowsRemoteSwaps() ? "ON" : "OFF")
                + " | Dimensional=" + (chest.isDimensionalUpgraded() ? "YES" : "NO")
                + " | Whitelist=" + chest.getWhitelistedPlayers().size()
                + " | AdminOverride=" + (SenderChestBlockEntity.hasAdministrativeOverride(tester) ? "YES" : "NO")
                + " | Linked=" + (chest.isLinked() ? "YES" : "NO")
                + " | Links=" + chest.getConnectionCount() + "/" + chest.getMaxConnections()
                + " | SelectedLinkID=" + (chest.getLinkedChestId() == null ? "LEGACY/NONE" : chest.getLinkedChestId())));
        return 1;
    }

    /**
     * Shows the SenderChestRegistry entry for the targeted chest. registerPlacedIdentity runs
     * first with the caller, so the lookup sees whatever that call wrote rather than only
     * previously saved state.
     */
    private static int inspectRegistry(ServerPlayer tester) {
        SenderChestBlockEntity chest = targetedChest(tester, "[Senderchest Registry]");
        if (chest == null) return 0;
        chest.registerPlacedIdentity(tester.serverLevel(), tester);
        UUID id = chest.getOrCreateSenderChestId();
        var entry = SenderChestRegistry.get(tester.server).getEntry(id);
        if (entry == null) {
            tester.sendSystemMessage(Component.literal("[Senderchest Registry] No registry entry yet."));
            return 0;
        }
        // Coordinates are printed only for a PLACED entry that has both a dimension and a
        // position. Any other state, or a PLACED entry missing either value, prints PACKED.
        String location = entry.state() == SenderChestRegistry.RegistryState.PLACED && entry.dimension() != null && entry.pos() != null
                ? entry.dimension().location() + " " + entry.pos().getX() + "," + entry.pos().getY() + "," + entry.pos().getZ()
                : "PACKED";
        tester.sendSystemMessage(Component.literal("[Senderchest Registry] ID=" + id
                + " | State=" + entry.state()
                + " | " + location
                + " | Dimensional=" + (entry.dimensionalUpgraded() ? "YES" : "NO")));
        return 1;
    }

    /**
     * Registers the targeted chest's placed identity, then gives the caller a portable item built
     * from that chest, so one chest ID is present both in the world and in an inventory.
     */
    private static int makeTestCopy(ServerPlayer tester) {
        SenderChestBlockEntity chest = targetedChest(tester, "[Senderchest TestCopy]");
        if (chest == null) return 0;
        chest.registerPlacedIdentity(tester.serverLevel(), tester);
        ItemStack copy = SenderChestBlock.createPortableMachineItem(chest);
        // When add reports failure, the command stops and returns 0, and the copy is not dropped
        // or placed anywhere else.
        if (!tester.getInventory().add(copy)) {
            tester.sendSystemMessage(Component.literal("[Senderchest TestCopy] Free one inventory slot first; no test copy was created."));
            return 0;
        }
        // Marking the inventory changed and broadcasting the player's menu pushes the new slot
        // contents to the client right away.
        tester.getInventory().setChanged();
        tester.inventoryMenu.broadcastChanges();
        tester.sendSystemMessage(Component.literal("[Senderchest TestCopy] Created one portable test copy with UUID "
                + chest.getOrCreateSenderChestId() + ". Place it while the original remains placed."));
        return 1;
    }

    /**
     * Shared lookup for setRank, inspectRegistry and makeTestCopy. It returns the block entity at
     * the picked block, or null after sending a prefixed message, and each caller returns 0 on
     * null.
     */
    private static SenderChestBlockEntity targetedChest(ServerPlayer tester, String prefix) {
        HitResult hit = tester.pick(TARGET_DISTANCE, 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            tester.sendSystemMessage(Component.literal(prefix + " Look directly at a Senderchest within 8 blocks."));
            return null;
        }
        if (!(tester.serverLevel().getBlockEntity(blockHit.getBlockPos()) instanceof SenderChestBlockEntity chest)) {
            tester.sendSystemMessage(Component.literal(prefix + " The targeted block is not a Senderchest."));
            return null;
        }
        return chest;
    }

    private static String yesNo(boolean value) {
        return value ? "YES" : "NO";
    }
}
