/*
 * Ways a binding can fire; each ActionBinding stores one.
 */
package org.example.controllerxd.client;

public enum ActivationMode {
    PRESS,
    HOLD,
    DOUBLE_TAP,
    CHORD
}
