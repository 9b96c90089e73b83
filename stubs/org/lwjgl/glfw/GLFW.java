// Stand-in for LWJGL's GLFW binding: the window's input and one virtual gamepad. The served binding
// needs a real window and a real pad, neither of which exists here, so the launcher sets the pad's
// buttons and axes and the physical key and mouse-button states that these calls read.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOD_SHIFT = 0x0001;

    public static final int GLFW_JOYSTICK_1 = 0;
    public static final int GLFW_JOYSTICK_LAST = 15;

    public static final int GLFW_GAMEPAD_BUTTON_A = 0;
    public static final int GLFW_GAMEPAD_BUTTON_B = 1;
    public static final int GLFW_GAMEPAD_BUTTON_X = 2;
    public static final int GLFW_GAMEPAD_BUTTON_Y = 3;
    public static final int GLFW_GAMEPAD_BUTTON_LEFT_BUMPER = 4;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER = 5;
    public static final int GLFW_GAMEPAD_BUTTON_BACK = 6;
    public static final int GLFW_GAMEPAD_BUTTON_START = 7;
    public static final int GLFW_GAMEPAD_BUTTON_LEFT_THUMB = 9;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_THUMB = 10;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_UP = 11;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_RIGHT = 12;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_DOWN = 13;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_LEFT = 14;

    public static final int GLFW_GAMEPAD_AXIS_LEFT_X = 0;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_Y = 1;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_X = 2;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_Y = 3;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_TRIGGER = 4;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER = 5;

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_1 = 49;
    public static final int GLFW_KEY_2 = 50;
    public static final int GLFW_KEY_3 = 51;
    public static final int GLFW_KEY_4 = 52;
    public static final int GLFW_KEY_5 = 53;
    public static final int GLFW_KEY_6 = 54;
    public static final int GLFW_KEY_7 = 55;
    public static final int GLFW_KEY_8 = 56;
    public static final int GLFW_KEY_9 = 57;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_E = 69;
    public static final int GLFW_KEY_F = 70;
    public static final int GLFW_KEY_Q = 81;
    public static final int GLFW_KEY_R = 82;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_TAB = 258;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;
    public static final int GLFW_KEY_F7 = 296;
    public static final int GLFW_KEY_KP_ENTER = 335;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;

    public static final int GLFW_MOUSE_BUTTON_1 = 0;
    public static final int GLFW_MOUSE_BUTTON_2 = 1;
    public static final int GLFW_MOUSE_BUTTON_3 = 2;

    public static final int GLFW_CURSOR = 0x00033001;
    public static final int GLFW_CURSOR_NORMAL = 0x00034001;
    public static final int GLFW_CURSOR_HIDDEN = 0x00034002;
    public static final int GLFW_CURSOR_DISABLED = 0x00034003;

    /** The virtual pad, in joystick slot 1: connected or not, 15 buttons and 6 axes. */
    public static boolean padConnected;
    public static final boolean[] PAD_BUTTONS = new boolean[15];
    public static final float[] PAD_AXES = new float[6];
    /** Physical keys and mouse buttons held down, and the window's cursor mode. */
    public static final Set<Integer> KEYS_DOWN = new HashSet<>();
    public static final Set<Integer> MOUSE_BUTTONS_DOWN = new HashSet<>();
    public static int cursorMode = GLFW_CURSOR_NORMAL;

    private static final long START_NANOS = System.nanoTime();

    private GLFW() {
    }

    /**
     * Counts from when this class loads, whereas GLFW counts from glfwInit.
     */
    public static double glfwGetTime() {
        return (System.nanoTime() - START_NANOS) / 1_000_000_000D;
    }

    public static boolean glfwJoystickIsGamepad(int jid) {
        return jid == GLFW_JOYSTICK_1 && padConnected;
    }

    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        if (!glfwJoystickIsGamepad(jid)) {
            return false;
        }
        for (int i = 0; i < PAD_BUTTONS.length; i++) {
            state.buttons[i] = (byte) (PAD_BUTTONS[i] ? GLFW_PRESS : GLFW_RELEASE);
        }
        System.arraycopy(PAD_AXES, 0, state.axes, 0, PAD_AXES.length);
        return true;
    }

    /**
     * Ignores the window handle, as the mouse-button call does too, whereas GLFW reads the given
     * window's state.
     */
    public static int glfwGetKey(long window, int key) {
        return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return MOUSE_BUTTONS_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /**
     * Only the cursor mode is kept; GLFW also applies other modes such as sticky keys.
     */
    public static void glfwSetInputMode(long window, int mode, int value) {
        if (mode == GLFW_CURSOR) {
            cursorMode = value;
        }
    }
}
