/*
 * Holds one immutable controller setup: a game profile, look and move stick settings,
 * action-to-input bindings and an advanced-movement flag. Instances are made through the nested
 * builder, which starts from default stick values and an empty binding map. After that they change
 * only through the with-methods, each of which returns a new instance and leaves the receiver as
 * it was. The binding map is copied into a fresh EnumMap on every construction and exposed
 * read-only, so it iterates in InputAction declaration order.
 */
package org.example.controllerxd.core;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class AdvancedControllerConfig {
    private final GameProfile profile;
    private final TmrStickSettings lookStick;
    private final TmrStickSettings moveStick;
    private final Map<InputAction, String> bindings;
    private final boolean advancedMovementEnabled;

    private AdvancedControllerConfig(
        GameProfile profile,
        TmrStickSettings lookStick,
        TmrStickSettings moveStick,
        Map<InputAction, String> bindings,
        boolean advancedMovementEnabled
    ) {
        this.profile = Objects.requireNonNull(profile, "profile");
        this.lookStick = Objects.requireNonNull(lookStick, "lookStick");
        this.moveStick = Objects.requireNonNull(moveStick, "moveStick");
        // Copying here means the builder, or any caller, can keep mutating its own map without
        // changing an already built config; a null map fails in putAll.
        EnumMap<InputAction, String> copy = new EnumMap<>(InputAction.class);
        copy.putAll(bindings);
        this.bindings = Collections.unmodifiableMap(copy);
        this.advancedMovementEnabled = advancedMovementEnabled;
    }

    public static Builder builder(GameProfile profile) {
        return new Builder(profile);
    }

    public GameProfile profile() {
        return profile;
    }

    public TmrStickSettings lookStick() {
        return lookStick;
    }

    public TmrStickSettings moveStick() {
        return moveStick;
    }

    public Map<InputAction, String> bindings() {
        return bindings;
    }

    public boolean advancedMovementEnabled() {
        return advancedMovementEnabled;
    }

    /**
     * Copies the bindings and replaces any existing input for the action, so withBinding(RELOAD,
     * "X") on a map holding RELOAD=Y yields RELOAD=X while the receiver still holds Y.
     */
    public AdvancedControllerConfig withBinding(InputAction action, String input) {
        EnumMap<InputAction, String> copy = new EnumMap<>(InputAction.class);
        copy.putAll(bindings);
        copy.put(action, input);
        return new AdvancedControllerConfig(profile, lookStick, moveStick, copy, advancedMovementEnabled);
    }

    /**
     * A null settings value is rejected by the constructor's non-null check rather than here.
     */
    public AdvancedControllerConfig withLookStick(TmrStickSettings settings) {
        return new AdvancedControllerConfig(profile, settings, moveStick, bindings, advancedMovementEnabled);
    }

    public AdvancedControllerConfig withAdvancedMovement(boolean enabled) {
        return new AdvancedControllerConfig(profile, lookStick, moveStick, bindings, enabled);
    }

    public static final class Builder {
        private final GameProfile profile;
        /**
         * These are the defaults used when a caller never sets a stick; ConfigCodec's decode
         * fallbacks repeat the look values, so keep the two in step.
         */
        private TmrStickSettings lookStick = new TmrStickSettings(0.06, 1.0, 5.0, ResponseCurve.DYNAMIC);
        private TmrStickSettings moveStick = new TmrStickSettings(0.08, 1.0, 4.0, ResponseCurve.LINEAR);
        private final EnumMap<InputAction, String> bindings = new EnumMap<>(InputAction.class);
        private boolean advancedMovementEnabled;

        private Builder(GameProfile profile) {
            this.profile = Objects.requireNonNull(profile, "profile");
        }

        public Builder lookStick(TmrStickSettings settings) {
            this.lookStick = Objects.requireNonNull(settings, "settings");
            return this;
        }

        public Builder moveStick(TmrStickSettings settings) {
            this.moveStick = Objects.requireNonNull(settings, "settings");
            return this;
        }

        public Builder bind(InputAction action, String input) {
            this.bindings.put(Objects.requireNonNull(action, "action"), Objects.requireNonNull(input, "input"));
            return this;
        }

        public Builder advancedMovementEnabled(boolean enabled) {
            this.advancedMovementEnabled = enabled;
            return this;
        }

        /**
         * Can be called more than once, and each config gets its own copy of the bindings as they
         * stand at that call.
         */
        public AdvancedControllerConfig build() {
            return new AdvancedControllerConfig(profile, lookStick, moveStick, bindings, advancedMovementEnabled);
        }
    }
}
