// Stand-in for Minecraft's options: the vanilla key mappings, followed by those that mods register.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = vanilla("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = vanilla("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = vanilla("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = vanilla("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = vanilla("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = vanilla("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = vanilla("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyInventory = vanilla("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = vanilla("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyMapping keyDrop = vanilla("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyMappings */
    public KeyMapping[] f_92059_;

    /**
     * Real Options loads saved bindings and holds more vanilla mappings, chat and hotbar keys
     * among them; here only these twelve come first, then the mod ones, with no saved bindings.
     */
    public Options(List<KeyMapping> modMappings) {
        List<KeyMapping> all = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight,
                keyJump, keyShift, keySprint, keyDrop, keyInventory, keySwapOffhand));
        all.addAll(modMappings);
        f_92059_ = all.toArray(KeyMapping[]::new);
    }

    public void addKeyMapping(KeyMapping mapping) {
        List<KeyMapping> all = new ArrayList<>(List.of(f_92059_));
        all.add(mapping);
        f_92059_ = all.toArray(KeyMapping[]::new);
    }

    private static KeyMapping vanilla(String name, int keyCode, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, category);
    }
}
