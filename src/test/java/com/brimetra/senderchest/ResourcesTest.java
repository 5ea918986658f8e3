package com.brimetra.senderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.brimetra.senderchest.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    private static final Pattern KEY = Pattern.compile("\"((?:block|container|gui|message)\\.senderchest\\.[a-z_.]*[a-z_]|container\\.inventory)\"");
    private static final List<String> CONNECTION_STATES = List.of("available", "busy", "remote_swaps_off",
            "packed_or_unavailable", "off_short");

    @Test
    void everyTranslationKeyTheCodeUsesHasEnglishText() throws IOException {
        TreeSet<String> keys = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher matcher = KEY.matcher(Files.readString(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            }
        }
        CONNECTION_STATES.forEach(state -> keys.add("gui.senderchest.connection_status." + state));
        assertTrue(keys.size() > 130, "keys found: " + keys.size());

        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            if (Language.getInstance().getOrDefault(key).equals(key)) {
                missing.add(key);
            }
        }
        assertEquals(List.of(), missing);
        assertEquals("No free connection: 2/5.", TestWorld.text("message.senderchest.pair_capacity_full", 2, 5));
    }

    @Test
    void survivalBreakDropsOnePackedChestThroughTheLootTable() {
        TestWorld world = TestWorld.start();
        BlockPos pos = new BlockPos(4, 64, 4);
        String chestId = world.placeChest(world.dev, pos).getOrCreateSenderChestId().toString();

        assertTrue(world.dev.gameMode.destroyBlock(pos));

        List<ItemStack> drops = new ArrayList<>();
        for (Entity entity : world.level.getEntities(null, new AABB(2, 62, 2, 7, 67, 7))) {
            if (entity instanceof ItemEntity item) {
                drops.add(item.getItem());
            }
        }
        assertEquals(1, drops.size());
        assertEquals(ModBlocks.SENDER_CHEST_ITEM.get(), drops.get(0).getItem());
        assertEquals(1, drops.get(0).getCount());
        CompoundTag portable = drops.get(0).get(DataComponents.CUSTOM_DATA).copyTag().getCompound("ofon_senderchest");
        assertEquals(chestId, portable.getString("SenderChestId"), "the drop carries the chest's portable data");
    }
}
