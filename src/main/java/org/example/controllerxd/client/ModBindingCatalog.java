/*
 * Scans the key mappings in mc.f_91066_.f_92059_ and groups them under a "modId:ACTION" key parsed
 * from each mapping's m_90860_ string. Both public methods share parse, so they skip the same
 * mappings. discoverActionLabels keeps one label per key, sorted by key. discoverMappings keeps
 * every mapping, in first-seen key order, with each list sorted. Both return an empty immutable
 * map when mc or mc.f_91066_ is null.
 */
package org.example.controllerxd.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

public final class ModBindingCatalog {
    /**
     * Only upper-case letters are listed, because canonicalizeAction upper-cases before matching.
     */
    private static final Pattern NON_ALNUM = Pattern.compile("[^A-Z0-9]+");

    private ModBindingCatalog() {
    }

    public static Map<String, String> discoverActionLabels(Minecraft mc) {
        if (mc == null || mc.f_91066_ == null) {
            return Map.of();
        }

        Map<String, String> labels = new LinkedHashMap<>();
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            ParsedKey parsed = parse(mapping.m_90860_());
            if (parsed == null) {
                continue;
            }

            String configKey = parsed.modId + ":" + parsed.actionId;
            // putIfAbsent keeps the label of the first mapping seen for a key. Later mappings with
            // the same key are dropped here but kept by discoverMappings.
            labels.putIfAbsent(configKey, I18n.m_118938_(mapping.m_90860_()));
        }

        // Collecting into a LinkedHashMap keeps the sorted key order for callers.
        return labels.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
            .collect(LinkedHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()), HashMap::putAll);
    }

    public static Map<String, List<KeyMapping>> discoverMappings(Minecraft mc) {
        if (mc == null || mc.f_91066_ == null) {
            return Map.of();
        }

        Map<String, List<KeyMapping>> byKey = new LinkedHashMap<>();
        for (KeyMapping mapping : mc.f_91066_.f_92059_) {
            ParsedKey parsed = parse(mapping.m_90860_());
            if (parsed == null) {
                continue;
            }
            String configKey = parsed.modId + ":" + parsed.actionId;
            byKey.computeIfAbsent(configKey, ignored -> new ArrayList<>()).add(mapping);
        }

        byKey.values().forEach(list -> list.sort(Comparator.comparing(KeyMapping::m_90860_)));
        return byKey;
    }

    // Accepts "key.<modid>.<action>" and "<modid>.key.<action>" translation keys
    private static ParsedKey parse(String translationKey) {
        if (translationKey == null || translationKey.isBlank()) {
            return null;
        }

        // Example: "key.mymod.open.menu" gives modId "mymod" and action "OPEN_MENU".
        // "key.categories.x" and two-token keys return null without trying the second form.
        if (translationKey.startsWith("key.")) {
            String[] tokens = translationKey.split("\\.");
            if (tokens.length < 3 || "categories".equals(tokens[1])) {
                return null;
            }
            String modId = tokens[1];
            String action = join(tokens, 2);
            String canonical = canonicalizeAction(action);
            return canonical.isEmpty() ? null : new ParsedKey(modId, canonical);
        }

        // Example: in "mymod.key.zoom.desc", ".key." is at index 5, so modId is "mymod" and
        // "zoom.desc" canonicalizes to "ZOOM". A leading ".key.", or nothing after it, returns
        // null.
        int keyToken = translationKey.indexOf(".key.");
        if (keyToken <= 0 || keyToken + 5 >= translationKey.length()) {
            return null;
        }

        String modId = translationKey.substring(0, keyToken);
        String action = translationKey.substring(keyToken + 5);
        String canonical = canonicalizeAction(action);
        return canonical.isEmpty() ? null : new ParsedKey(modId, canonical);
    }

    private static String join(String[] tokens, int startInclusive) {
        StringBuilder sb = new StringBuilder();
        for (int i = startInclusive; i < tokens.length; i++) {
            if (i > startInclusive) {
                sb.append('_');
            }
            sb.append(tokens[i]);
        }
        return sb.toString();
    }

    /**
     * An action made only of symbols ends up empty, which parse treats as no match. Only one
     * trailing "_DESC" is removed.
     */
    private static String canonicalizeAction(String raw) {
        String out = NON_ALNUM.matcher(raw.toUpperCase(Locale.ROOT)).replaceAll("_");
        while (out.startsWith("_")) {
            out = out.substring(1);
        }
        while (out.endsWith("_")) {
            out = out.substring(0, out.length() - 1);
        }
        if (out.endsWith("_DESC")) {
            out = out.substring(0, out.length() - "_DESC".length());
        }
        return out;
    }

    private record ParsedKey(String modId, String actionId) {
    }
}
