// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

/** English text from every assets/<namespace>/lang/en_us.json in the classpath folders, read once. */
public class Language {
    private static Language instance;

    private final Map<String, String> storage = new HashMap<>();

    private Language() throws IOException, URISyntaxException {
        Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
        while (roots.hasMoreElements()) {
            try (Stream<Path> namespaces = Files.list(Path.of(roots.nextElement().toURI()))) {
                for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> storage.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        }
    }

    /**
     * Reads the files on the first call and always gives English; the game can replace its
     * instance through Language.inject when the client changes language, which this class has no
     * way to do.
     */
    public static Language getInstance() {
        if (instance == null) {
            try {
                instance = new Language();
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Could not read the language files", e);
            }
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }
}
