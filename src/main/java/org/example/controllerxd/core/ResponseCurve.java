/*
 * Names the stick response curves; the codec saves them by constant name.
 */
package org.example.controllerxd.core;

public enum ResponseCurve {
    LINEAR,
    DYNAMIC,
    EXPONENTIAL,
    CLASSIC
}
