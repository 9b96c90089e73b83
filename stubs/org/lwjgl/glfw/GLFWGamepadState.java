// Stand-in for LWJGL's gamepad state struct: one reading of the virtual pad's buttons and axes.
package org.lwjgl.glfw;

public final class GLFWGamepadState {
    final byte[] buttons = new byte[15];
    final float[] axes = new float[6];

    private GLFWGamepadState() {
    }

    public static GLFWGamepadState create() {
        return new GLFWGamepadState();
    }

    public byte buttons(int index) {
        return buttons[index];
    }

    public float axes(int index) {
        return axes[index];
    }
}
