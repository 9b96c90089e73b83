/*
 * Supplies fixed, unmodifiable menu labels: the top-level tab names and the section names under
 * the advanced tab.
 */
package org.example.controllerxd.core;

import java.util.List;

public final class ConfigMenuModel {
    public List<String> tabs() {
        return List.of("General", "Aiming", "Movement", "Bindings", "Profiles", "Mods", "Advanced");
    }

    public List<String> advancedSections() {
        return List.of("TMR Stick Tuning", "Response Curves", "Trigger Deadzones", "Per-Game Overrides");
    }
}
