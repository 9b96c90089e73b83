// Stand-in for Minecraft's input constants (part of the Minecraft host): key types and keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }

    /** A physical key or mouse button; two keys are equal when type and code match. */
    public record Key(Type type, int value) {
    }
}
