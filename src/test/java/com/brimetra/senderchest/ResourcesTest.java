/*
 * Scans every Java source under src/main/java for quoted translation keys with the mod's prefixes.
 * It adds the connection-status keys that are built at run time, then checks that each key has
 * English text in the loaded Language. It also checks one formatted message.
 */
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

import net.minecraft.locale.Language;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    /**
     * Matches a quoted block., container., gui. or message. key followed by senderchest. and not
     * ending in a dot, or the vanilla container.inventory key.
     */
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
        // These keys are assembled by string concatenation, so the pattern cannot find them in the
        // source.
        CONNECTION_STATES.forEach(state -> keys.add("gui.senderchest.connection_status." + state));
        // A floor of 130 keys catches a scan that quietly finds almost nothing, for example when
        // run from the wrong working directory.
        assertTrue(keys.size() > 130, "keys found: " + keys.size());

        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            // getOrDefault returns the key itself when no text exists, which marks the key as
            // missing.
            if (Language.getInstance().getOrDefault(key).equals(key)) {
                missing.add(key);
            }
        }
        assertEquals(List.of(), missing);
        assertEquals("No free connection: 2/5.", TestWorld.text("message.senderchest.pair_capacity_full", 2, 5));
    }
}
