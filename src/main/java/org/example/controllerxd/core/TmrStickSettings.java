/*
 * Holds one stick's deadzone, outer threshold, sensitivity and response curve, which are checked
 * once in the constructor and never change afterwards.
 */
package org.example.controllerxd.core;

import java.util.Objects;

public final class TmrStickSettings {
    private final double deadzone;
    private final double outerThreshold;
    private final double sensitivity;
    private final ResponseCurve responseCurve;

    public TmrStickSettings(double deadzone, double outerThreshold, double sensitivity, ResponseCurve responseCurve) {
        this.deadzone = deadzone;
        this.outerThreshold = outerThreshold;
        this.sensitivity = sensitivity;
        this.responseCurve = Objects.requireNonNull(responseCurve, "responseCurve");
        validate();
    }

    public double deadzone() {
        return deadzone;
    }

    public double outerThreshold() {
        return outerThreshold;
    }

    public double sensitivity() {
        return sensitivity;
    }

    public ResponseCurve responseCurve() {
        return responseCurve;
    }

    /**
     * The bounds differ in inclusivity: a deadzone of 0 or 0.35 is accepted, while an outer
     * threshold or sensitivity of 0 is rejected and 1.0 or 20 is accepted. The first failing check
     * throws IllegalArgumentException.
     */
    private void validate() {
        if (deadzone < 0.0 || deadzone > 0.35) {
            throw new IllegalArgumentException("deadzone must be within [0, 0.35]");
        }
        if (outerThreshold <= 0.0 || outerThreshold > 1.0) {
            throw new IllegalArgumentException("outerThreshold must be within (0, 1.0]");
        }
        if (sensitivity <= 0.0 || sensitivity > 20.0) {
            throw new IllegalArgumentException("sensitivity must be within (0, 20]");
        }
    }
}
