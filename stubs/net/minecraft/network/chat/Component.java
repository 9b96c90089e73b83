// Stand-in for Minecraft's text component: literal text, or a translation key with arguments
// resolved through I18n when the text is read.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.client.resources.language.I18n;

public class Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** literal */
    public static Component m_237113_(String text) {
        return new Component(text, null, new Object[0]);
    }

    /** translatable */
    public static Component m_237115_(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component translatable(String key) {
        return m_237115_(key);
    }

    /** translatable, with arguments */
    public static Component m_237110_(String key, Object... args) {
        return new Component(null, key, args);
    }

    /** empty */
    public static Component m_237119_() {
        return m_237113_("");
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return I18n.m_118938_(key, shown);
    }
}
