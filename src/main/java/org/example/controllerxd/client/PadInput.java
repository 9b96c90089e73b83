/*
 * Names each bindable gamepad button and trigger and maps it to either a GLFW button id or a GLFW
 * axis id. -1 marks whichever id is unused, and NONE has neither. Every query reads a
 * ControllerScreenBridge.PadStateSnapshot. Buttons give 0 or 1 and their down state directly. Axes
 * are compared against a threshold supplied by the caller, and the previous axis reading is used
 * to detect a crossing.
 */
package org.example.controllerxd.client;

import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public enum PadInput {
    NONE("Aucune", -1, -1, false),
    A("A", GLFW.GLFW_GAMEPAD_BUTTON_A, -1, false),
    B("B", GLFW.GLFW_GAMEPAD_BUTTON_B, -1, false),
    X("X", GLFW.GLFW_GAMEPAD_BUTTON_X, -1, false),
    Y("Y", GLFW.GLFW_GAMEPAD_BUTTON_Y, -1, false),
    LB("LB", GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER, -1, false),
    RB("RB", GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER, -1, false),
    BACK("Back", GLFW.GLFW_GAMEPAD_BUTTON_BACK, -1, false),
    START("Start", GLFW.GLFW_GAMEPAD_BUTTON_START, -1, false),
    LS("LS", GLFW.GLFW_GAMEPAD_BUTTON_LEFT_THUMB, -1, false),
    RS("RS", GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB, -1, false),
    DPAD_UP("DPad Up", GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP, -1, false),
    DPAD_DOWN("DPad Down", GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN, -1, false),
    DPAD_LEFT("DPad Left", GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT, -1, false),
    DPAD_RIGHT("DPad Right", GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT, -1, false),
    LT("LT", -1, GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER, true),
    RT("RT", -1, GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER, true);

    private final String label;
    private final int buttonId;
    private final int axisId;
    /**
     * When false, the raw axis value is negated, so movement in the negative direction is measured
     * as a positive amount.
     */
    private final boolean axisPositive;

    PadInput(String label, int buttonId, int axisId, boolean axisPositive) {
        this.label = label;
        this.buttonId = buttonId;
        this.axisId = axisId;
        this.axisPositive = axisPositive;
    }

    public String label() {
        return label;
    }

    public boolean isAxis() {
        return axisId >= 0;
    }

    public float analogValue(ControllerScreenBridge.PadStateSnapshot pad) {
        if (buttonId >= 0) {
            return pad.buttonDown(buttonId) ? 1.0f : 0.0f;
        }
        float axis = pad.axisRaw(axisId);
        float normalized = axisPositive ? axis : -axis;
        // The sign-adjusted reading goes through Mth.m_14036_ with bounds 0 and 1.
        return Mth.m_14036_(normalized, 0.0f, 1.0f);
    }

    public float previousAnalogValue(ControllerScreenBridge.PadStateSnapshot pad) {
        if (buttonId >= 0) {
            return pad.previousButtonDown(buttonId) ? 1.0f : 0.0f;
        }
        float axis = pad.previousAxisRaw(axisId);
        float normalized = axisPositive ? axis : -axis;
        return Mth.m_14036_(normalized, 0.0f, 1.0f);
    }

    public boolean isPressed(ControllerScreenBridge.PadStateSnapshot pad, double triggerThreshold) {
        if (buttonId < 0 && axisId < 0) {
            return false;
        }
        if (buttonId >= 0) {
            return pad.buttonDown(buttonId);
        }
        float axis = pad.axisRaw(axisId);
        // With a threshold of 0.28, a trigger reading of 0.30 counts as pressed and 0.20 does not.
        return axisPositive ? axis >= triggerThreshold : axis <= -triggerThreshold;
    }

    public boolean isJustPressed(ControllerScreenBridge.PadStateSnapshot pad, double triggerThreshold) {
        if (buttonId < 0 && axisId < 0) {
            return false;
        }
        if (buttonId >= 0) {
            return pad.justPressed(buttonId);
        }

        float axis = pad.axisRaw(axisId);
        float previous = pad.previousAxisRaw(axisId);
        if (axisPositive) {
            // The input must cross the threshold between frames. With 0.28, a reading of 0.30
            // after 0.10 gives true, but 0.30 after 0.29 gives false because the previous reading
            // was already past it.
            return axis >= triggerThreshold && previous < triggerThreshold;
        }
        return axis <= -triggerThreshold && previous > -triggerThreshold;
    }

    /**
     * Matches enum names ignoring case, so "rt" gives RT. A null or unknown name gives NONE, so
     * unknown names read from config files do not fail the load.
     */
    public static PadInput byName(String name) {
        for (PadInput input : values()) {
            if (input.name().equalsIgnoreCase(name)) {
                return input;
            }
        }
        return NONE;
    }
}
