// Stand-in for Minecraft's client translations: reads assets/<modid>/lang/en_us.json (Gson) and
// formats the arguments into the text; an unknown key is shown as itself.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class I18n {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private I18n() {
    }

    public static void loadLanguage(String modId) throws IOException {
        // Only this mod's English file is read, whereas Minecraft merges the chosen language's
        // files from every loaded resource pack.
        try (InputStream in = I18n.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
            }
        }
    }

    /** get */
    public static String m_118938_(String key, Object... args) {
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }
}
