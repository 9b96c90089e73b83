// Stand-in for Minecraft's game window (part of the Minecraft host): only its GLFW handle is used.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;

    public Window(long handle) {
        this.handle = handle;
    }

    public long getWindow() {
        return handle;
    }
}
