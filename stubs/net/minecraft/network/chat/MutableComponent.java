// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

/** A literal text, or a translation key with its arguments. */
public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    // Each %s takes the next argument (the only placeholder the lang files use).
    @Override
    public String getString() {
        if (text != null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int from = 0;
        int next = 0;
        for (int at; (at = pattern.indexOf("%s", from)) >= 0; from = at + 2) {
            Object arg = next < args.length ? args[next++] : "";
            out.append(pattern, from, at).append(arg instanceof Component component ? component.getString() : arg);
        }
        return out.append(pattern, from, pattern.length()).toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(text, component.text)
                && Objects.equals(key, component.key) && Arrays.equals(args, component.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args));
    }
}
