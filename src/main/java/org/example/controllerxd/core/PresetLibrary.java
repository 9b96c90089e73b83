/*
 * Builds full configs from preset definitions that are registered once at construction. Resolution
 * recurses up the parent chain, and a preset with no parent starts from a hard-coded base of seven
 * bindings with builder-default sticks. Each level then takes its own look and movement overrides
 * or inherits the base values, and lays its binding overrides over the inherited ones.
 */
package org.example.controllerxd.core;

import java.util.EnumMap;
import java.util.Map;

public final class PresetLibrary {
    private final Map<GameProfile, PresetDefinition> definitions = new EnumMap<>(GameProfile.class);

    public PresetLibrary() {
        registerDefaults();
    }

    public AdvancedControllerConfig resolve(GameProfile profile) {
        PresetDefinition definition = definitions.get(profile);
        // Any profile without a registered definition, including null, is rejected here.
        if (definition == null) {
            throw new IllegalArgumentException("Unknown profile: " + profile);
        }

        AdvancedControllerConfig base = definition.parent()
            .map(this::resolve)
            .orElseGet(() -> AdvancedControllerConfig.builder(profile)
                .bind(InputAction.FIRE, "RT")
                .bind(InputAction.ADS, "LT")
                .bind(InputAction.JUMP, "A")
                .bind(InputAction.CROUCH, "B")
                .bind(InputAction.INTERACT, "X")
                .bind(InputAction.RELOAD, "Y")
                .bind(InputAction.PING_WHEEL, "UP")
                .build());

        AdvancedControllerConfig resolved = AdvancedControllerConfig.builder(profile)
            .lookStick(definition.lookOverride().orElse(base.lookStick()))
            .moveStick(base.moveStick())
            .advancedMovementEnabled(definition.advancedMovementOverride().orElse(base.advancedMovementEnabled()))
            .build();

        // Base bindings are copied first and overrides second, so overrides win; for PAR_DEFAULT,
        // RELOAD goes from Y to X and PING_WHEEL from UP to UP_HOLD.
        for (Map.Entry<InputAction, String> e : base.bindings().entrySet()) {
            resolved = resolved.withBinding(e.getKey(), e.getValue());
        }

        for (Map.Entry<InputAction, String> e : definition.bindingOverrides().entrySet()) {
            resolved = resolved.withBinding(e.getKey(), e.getValue());
        }

        return resolved;
    }

    private void registerDefaults() {
        definitions.put(GameProfile.PAR_DEFAULT, new PresetDefinition(
            GameProfile.PAR_DEFAULT,
            null,
            new TmrStickSettings(0.04, 1.0, 6.4, ResponseCurve.DYNAMIC),
            Map.of(
                InputAction.SLIDE, "B_HOLD",
                InputAction.PING, "UP",
                InputAction.PING_WHEEL, "UP_HOLD",
                InputAction.RELOAD, "X",
                InputAction.TACTICAL_ABILITY, "LB"
            ),
            true
        ));
    }
}
