/*
 * Player actions the controller can trigger, each carrying a translation key. label() passes that
 * key to I18n to get display text.
 */
package org.example.controllerxd.client;

import net.minecraft.client.resources.language.I18n;

public enum ControllerAction {
    MOVE_FORWARD("controllerxd.action.move_forward"),
    MOVE_BACKWARD("controllerxd.action.move_backward"),
    MOVE_LEFT("controllerxd.action.move_left"),
    MOVE_RIGHT("controllerxd.action.move_right"),
    JUMP("controllerxd.action.jump"),
    SNEAK("controllerxd.action.sneak"),
    SPRINT("controllerxd.action.sprint"),
    ATTACK("controllerxd.action.attack"),
    USE("controllerxd.action.use"),
    INVENTORY("controllerxd.action.inventory"),
    SWAP_HANDS("controllerxd.action.swap_hands"),
    DROP("controllerxd.action.drop"),
    PAUSE("controllerxd.action.pause");

    private final String key;

    ControllerAction(String key) {
        this.key = key;
    }

    /**
     * Looked up on every call; the enum caches no text.
     */
    public String label() {
        return I18n.m_118938_(key);
    }
}
