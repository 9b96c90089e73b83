/*
 * Mutable description of how one action is triggered: a primary pad input, an optional secondary
 * input, an activation mode and two millisecond timings. copy() copies the fields into a new
 * object, so later setter calls on either object leave the other unchanged.
 */
package org.example.controllerxd.client;

public final class ActionBinding {
    private PadInput primary;
    private PadInput secondary;
    private ActivationMode mode;
    private int holdMs;
    private int doubleTapWindowMs;

    /**
     * Gives a single-input PRESS binding with no secondary input, a 170 ms hold time and a 220 ms
     * double-tap window.
     */
    public ActionBinding(PadInput primary) {
        this(primary, null, ActivationMode.PRESS, 170, 220);
    }

    /**
     * Nothing is validated here; null inputs or mode and negative timings are stored as given.
     */
    public ActionBinding(PadInput primary, PadInput secondary, ActivationMode mode, int holdMs, int doubleTapWindowMs) {
        this.primary = primary;
        this.secondary = secondary;
        this.mode = mode;
        this.holdMs = holdMs;
        this.doubleTapWindowMs = doubleTapWindowMs;
    }

    public ActionBinding copy() {
        return new ActionBinding(primary, secondary, mode, holdMs, doubleTapWindowMs);
    }

    public PadInput primary() {
        return primary;
    }

    public void setPrimary(PadInput primary) {
        this.primary = primary;
    }

    public PadInput secondary() {
        return secondary;
    }

    public void setSecondary(PadInput secondary) {
        this.secondary = secondary;
    }

    public ActivationMode mode() {
        return mode;
    }

    public void setMode(ActivationMode mode) {
        this.mode = mode;
    }

    public int holdMs() {
        return holdMs;
    }

    public void setHoldMs(int holdMs) {
        this.holdMs = holdMs;
    }

    public int doubleTapWindowMs() {
        return doubleTapWindowMs;
    }

    public void setDoubleTapWindowMs(int doubleTapWindowMs) {
        this.doubleTapWindowMs = doubleTapWindowMs;
    }
}
