/*
 * Names game profiles; PAR_DEFAULT is the only one and the codec's fallback.
 */
package org.example.controllerxd.core;

public enum GameProfile {
    PAR_DEFAULT
}
