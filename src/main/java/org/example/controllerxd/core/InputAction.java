/*
 * Lists bindable actions; declaration order sets EnumMap iteration order, and the names appear in
 * saved bind keys.
 */
package org.example.controllerxd.core;

public enum InputAction {
    FIRE,
    ADS,
    JUMP,
    CROUCH,
    SLIDE,
    RELOAD,
    INTERACT,
    MELEE,
    SPRINT,
    BUILD,
    TACTICAL_ABILITY,
    ULTIMATE_ABILITY,
    PING,
    PING_WHEEL,
    INVENTORY,
    MAP
}
