/*
 * Pairs each mod that gets compatibility adjustments with the id looked up among loaded mods.
 */
package org.example.controllerxd.core;

public enum SupportedMod {
    TACZ("tacz"),
    SUPERB_WARFARE("superbwarfare"),
    PARCOOL("parcool"),
    PING_WHEEL("pingwheel");

    private final String modId;

    SupportedMod(String modId) {
        this.modId = modId;
    }

    public String modId() {
        return modId;
    }
}
