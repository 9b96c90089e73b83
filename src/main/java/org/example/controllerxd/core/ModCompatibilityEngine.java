/*
 * Adjusts a config for the mods reported as loaded, matching each SupportedMod id against the
 * given set. Each matched mod's changes are layered onto the result of the earlier checks in a
 * fixed order. When no mod matches, the same instance comes back unchanged.
 */
package org.example.controllerxd.core;

import java.util.Set;

public final class ModCompatibilityEngine {
    public AdvancedControllerConfig apply(AdvancedControllerConfig config, Set<String> loadedMods) {
        AdvancedControllerConfig current = config;

        // The incoming deadzone lies within [0, 0.35] and sensitivity within (0, 20], so the
        // clamped results stay within [0.02, 0.34] and (0.5, 20] and the new settings pass
        // validation.
        if (loadedMods.contains(SupportedMod.TACZ.modId())) {
            // Lowers the look deadzone by 0.01 with a floor of 0.02 and raises sensitivity by 0.5
            // with a ceiling of 20; for example 0.04 and 6.4 become 0.03 and 6.9.
            current = current.withBinding(InputAction.ADS, "L2_SOFT")
                .withLookStick(new TmrStickSettings(
                    Math.max(0.02, current.lookStick().deadzone() - 0.01),
                    current.lookStick().outerThreshold(),
                    Math.min(20.0, current.lookStick().sensitivity() + 0.5),
                    current.lookStick().responseCurve()
                ));
        }

        if (loadedMods.contains(SupportedMod.SUPERB_WARFARE.modId())) {
            current = current.withBinding(InputAction.RELOAD, "X_HOLD");
        }

        if (loadedMods.contains(SupportedMod.PARCOOL.modId())) {
            current = current.withAdvancedMovement(true)
                .withBinding(InputAction.SLIDE, "B_HOLD");
        }

        if (loadedMods.contains(SupportedMod.PING_WHEEL.modId())) {
            current = current.withBinding(InputAction.PING_WHEEL, "UP_HOLD");
        }

        return current;
    }
}
