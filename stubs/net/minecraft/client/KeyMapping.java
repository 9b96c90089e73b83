// Stand-in for Minecraft's key mapping: a named action bound to a key, with its held state and the
// clicks not yet consumed. Every mapping made is known by its key, so a key press reaches it.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = keyCode < 0 ? InputConstants.UNKNOWN : new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.IN_GAME, type, keyCode, category);
    }

    /** One press of the key: every mapping bound to it gets a click; in a menu only the universal ones. */
    public static void click(InputConstants.Key key, boolean inMenu) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key) && !key.equals(InputConstants.UNKNOWN)
                    && (!inMenu || mapping.context == KeyConflictContext.UNIVERSAL)) {
                mapping.clickCount++;
            }
        }
    }

    public static void click(InputConstants.Key key) {
        click(key, false);
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key) && !key.equals(InputConstants.UNKNOWN)) {
                mapping.down = down;
            }
        }
    }

    /** getName */
    public String m_90860_() {
        return name;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public int pendingClicks() {
        return clickCount;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
