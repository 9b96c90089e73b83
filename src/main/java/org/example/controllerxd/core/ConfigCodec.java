/*
 * Turns a config into newline-separated key=value text and back. Encoding writes the profile, the
 * look stick's four fields, the advanced-movement flag and one bind.<ACTION> line per binding.
 * Decoding reads the same keys, substitutes defaults for absent ones and rebuilds the config
 * through the builder, so the move stick comes out at the builder's default.
 */
package org.example.controllerxd.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

public final class ConfigCodec {
    public String encode(AdvancedControllerConfig config) {
        Properties p = new Properties();
        p.setProperty("profile", config.profile().name());
        p.setProperty("look.deadzone", String.valueOf(config.lookStick().deadzone()));
        p.setProperty("look.outerThreshold", String.valueOf(config.lookStick().outerThreshold()));
        p.setProperty("look.sensitivity", String.valueOf(config.lookStick().sensitivity()));
        p.setProperty("look.curve", config.lookStick().responseCurve().name());
        p.setProperty("advancedMovement", String.valueOf(config.advancedMovementEnabled()));
        for (Map.Entry<InputAction, String> entry : config.bindings().entrySet()) {
            p.setProperty("bind." + entry.getKey().name(), entry.getValue());
        }
        StringBuilder out = new StringBuilder();
        // Lines follow the Properties key-set iteration order, which need not be the order in
        // which the keys were set.
        for (String key : p.stringPropertyNames()) {
            out.append(key).append('=').append(p.getProperty(key)).append('\n');
        }
        return out.toString();
    }

    public AdvancedControllerConfig decode(String raw) {
        Properties p = new Properties();
        // Splits on any line break and uses only the first '=' to separate key from value. Lines
        // with no '=' or a leading '=' are skipped, and a repeated key keeps its last value.
        for (String line : raw.split("\\R")) {
            int idx = line.indexOf('=');
            if (idx > 0) {
                p.setProperty(line.substring(0, idx), line.substring(idx + 1));
            }
        }

        GameProfile profile = safeProfile(p.getProperty("profile"), GameProfile.PAR_DEFAULT);
        // A malformed number throws NumberFormatException and an unknown curve name throws
        // IllegalArgumentException, unlike the profile, which falls back quietly.
        double deadzone = Double.parseDouble(p.getProperty("look.deadzone", "0.06"));
        double outer = Double.parseDouble(p.getProperty("look.outerThreshold", "1.0"));
        double sensitivity = Double.parseDouble(p.getProperty("look.sensitivity", "5.0"));
        ResponseCurve curve = ResponseCurve.valueOf(p.getProperty("look.curve", ResponseCurve.DYNAMIC.name()));
        boolean advanced = Boolean.parseBoolean(p.getProperty("advancedMovement", "false"));

        AdvancedControllerConfig.Builder builder = AdvancedControllerConfig.builder(profile)
            .lookStick(new TmrStickSettings(deadzone, outer, sensitivity, curve))
            .advancedMovementEnabled(advanced);

        // Collecting into an EnumMap first makes the bind calls run in InputAction order; an
        // unknown action name after "bind." throws IllegalArgumentException.
        EnumMap<InputAction, String> bindings = new EnumMap<>(InputAction.class);
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith("bind.")) {
                continue;
            }
            InputAction action = InputAction.valueOf(key.substring("bind.".length()));
            bindings.put(action, p.getProperty(key));
        }
        for (Map.Entry<InputAction, String> e : bindings.entrySet()) {
            builder.bind(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    private static GameProfile safeProfile(String value, GameProfile fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return GameProfile.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
