/*
 * Describes a preset as a profile plus optional overrides on top of an optional parent profile. A
 * null parent, look override or advanced-movement override means that part is not overridden, and
 * the getters expose these as empty Optionals. Binding overrides are copied into a read-only
 * EnumMap.
 */
package org.example.controllerxd.core;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

public final class PresetDefinition {
    private final GameProfile profile;
    private final GameProfile parent;
    private final TmrStickSettings lookOverride;
    private final Map<InputAction, String> bindingOverrides;
    /**
     * Boxed so that null can mean inherit, as distinct from an explicit false.
     */
    private final Boolean advancedMovementOverride;

    public PresetDefinition(
        GameProfile profile,
        GameProfile parent,
        TmrStickSettings lookOverride,
        Map<InputAction, String> bindingOverrides,
        Boolean advancedMovementOverride
    ) {
        this.profile = profile;
        this.parent = parent;
        this.lookOverride = lookOverride;
        EnumMap<InputAction, String> copy = new EnumMap<>(InputAction.class);
        // The override map must not be null; an empty map means no binding changes.
        copy.putAll(bindingOverrides);
        this.bindingOverrides = Collections.unmodifiableMap(copy);
        this.advancedMovementOverride = advancedMovementOverride;
    }

    public GameProfile profile() {
        return profile;
    }

    public Optional<GameProfile> parent() {
        return Optional.ofNullable(parent);
    }

    public Optional<TmrStickSettings> lookOverride() {
        return Optional.ofNullable(lookOverride);
    }

    public Map<InputAction, String> bindingOverrides() {
        return bindingOverrides;
    }

    public Optional<Boolean> advancedMovementOverride() {
        return Optional.ofNullable(advancedMovementOverride);
    }
}
