/*
 * Stores a ControllerClientConfig as Java properties files in the game's config directory. There
 * is one live settings file, two fixed preset files, and any number of named presets that share
 * the controllerxd-preset- prefix. Every save goes through toProperties, which always writes the
 * profile and all bindings and writes tuning values only when asked. Every load goes through
 * applyProperties, which changes the given config in place. Whether a preset holds bindings only
 * is decided by "bindings" appearing in its file name, both when loading and when renaming. I/O
 * failures come back as false or null rather than being thrown.
 */
package org.example.controllerxd.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.example.controllerxd.core.GameProfile;

public final class ControllerConfigStore {
    /**
     * Holds the live settings. listSavedPresets never returns it, because its name does not match
     * the preset glob.
     */
    private static final String LIVE_CONFIG_FILE = "controllerxd-client.properties";
    private static final String FULL_PRESET_FILE = "controllerxd-preset-full.properties";
    private static final String BINDINGS_PRESET_FILE = "controllerxd-preset-bindings.properties";
    /**
     * The named presets, the two fixed preset files and the glob in listSavedPresets all share
     * this prefix. saveFullPresetNamed and renamePreset build names as prefix + name + "-full" or
     * "-bindings" + suffix.
     */
    private static final String PRESET_PREFIX = "controllerxd-preset-";
    private static final String PRESET_SUFFIX = ".properties";

    private ControllerConfigStore() {
    }

    /**
     * Always returns a fresh config and discards the loadFromFile result. When the live file is
     * missing, the result keeps the constructor's values.
     */
    public static ControllerClientConfig load(Path gameDir) {
        ControllerClientConfig config = new ControllerClientConfig();
        loadFromFile(gameDir.resolve("config").resolve(LIVE_CONFIG_FILE), config, true);
        return config;
    }

    /**
     * Writes tuning and bindings to the live file. The success flag from saveToFile is dropped, so
     * callers never see a failed write.
     */
    public static void save(Path gameDir, ControllerClientConfig config) {
        saveToFile(gameDir.resolve("config").resolve(LIVE_CONFIG_FILE), config, true, "Controller xD client settings");
    }

    public static boolean saveFullPreset(Path gameDir, ControllerClientConfig config) {
        return saveToFile(gameDir.resolve("config").resolve(FULL_PRESET_FILE), config, true, "Controller xD full preset");
    }

    public static boolean loadFullPreset(Path gameDir, ControllerClientConfig config) {
        return loadFromFile(gameDir.resolve("config").resolve(FULL_PRESET_FILE), config, true);
    }

    /**
     * Writes only the profile and bindings, so loading this preset later leaves the current tuning
     * values as they were.
     */
    public static boolean saveBindingsPreset(Path gameDir, ControllerClientConfig config) {
        return saveToFile(gameDir.resolve("config").resolve(BINDINGS_PRESET_FILE), config, false, "Controller xD binding preset");
    }

    public static boolean loadBindingsPreset(Path gameDir, ControllerClientConfig config) {
        return loadFromFile(gameDir.resolve("config").resolve(BINDINGS_PRESET_FILE), config, false);
    }

    /**
     * Example: "My Preset!" sanitizes to "my_preset" and is written to
     * config/controllerxd-preset-my_preset-full.properties, replacing any file already there. A
     * name like "!!!" sanitizes to blank, and nothing is written.
     */
    public static boolean saveFullPresetNamed(Path gameDir, String presetName, ControllerClientConfig config) {
        String safe = sanitizePresetName(presetName);
        if (safe.isBlank()) {
            return false;
        }
        Path path = gameDir.resolve("config").resolve(PRESET_PREFIX + safe + "-full" + PRESET_SUFFIX);
        return saveToFile(path, config, true, "Controller xD full preset: " + safe);
    }

    public static boolean loadPresetFromPath(Path presetPath, ControllerClientConfig config) {
        if (presetPath == null || !Files.exists(presetPath)) {
            return false;
        }
        // Only the file name is checked, ignoring case. renamePreset uses the same test to pick
        // its suffix, so a renamed preset keeps its kind.
        String lowerName = presetPath.getFileName().toString().toLowerCase();
        // Binding-only presets carry no tuning values
        boolean includeTuning = !lowerName.contains("bindings");
        return loadFromFile(presetPath, config, includeTuning);
    }

    /**
     * Returns an immutable empty list when there is no config directory, and otherwise a mutable
     * list.
     */
    public static List<Path> listSavedPresets(Path gameDir) {
        Path configDir = gameDir.resolve("config");
        if (!Files.isDirectory(configDir)) {
            return List.of();
        }
        List<Path> presets = new ArrayList<>();
        Path full = configDir.resolve(FULL_PRESET_FILE);
        Path bindings = configDir.resolve(BINDINGS_PRESET_FILE);
        if (Files.exists(full)) {
            presets.add(full);
        }
        if (Files.exists(bindings)) {
            presets.add(bindings);
        }

        // The glob also matches the two fixed preset files, which is why paths already added are
        // skipped. An IOException while listing keeps whatever was collected before it.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(configDir, PRESET_PREFIX + "*" + PRESET_SUFFIX)) {
            for (Path candidate : stream) {
                if (!presets.contains(candidate)) {
                    presets.add(candidate);
                }
            }
        } catch (IOException ignored) {
        }

        // The fixed presets are sorted along with the rest, not kept first. For example,
        // controllerxd-preset-bindings sorts before controllerxd-preset-full, which sorts before
        // controllerxd-preset-race-full.
        presets.sort(Comparator.comparing(path -> path.getFileName().toString(), String.CASE_INSENSITIVE_ORDER));
        return presets;
    }

    /**
     * Returns the new path, or null when the source is missing, the name sanitizes to blank, or
     * the move fails. Renaming controllerxd-preset-bindings.properties to "Race" gives
     * controllerxd-preset-race-bindings.properties in the same directory.
     */
    public static Path renamePreset(Path presetPath, String newName) {
        if (presetPath == null || !Files.exists(presetPath) || newName == null) {
            return null;
        }
        String safe = sanitizePresetName(newName);
        if (safe.isBlank()) {
            return null;
        }
        String oldFile = presetPath.getFileName().toString().toLowerCase();
        String suffix = oldFile.contains("bindings") ? "-bindings" : "-full";
        Path destination = presetPath.getParent().resolve(PRESET_PREFIX + safe + suffix + PRESET_SUFFIX);
        try {
            // REPLACE_EXISTING means an existing preset with the target name is overwritten
            // without any prompt.
            Files.move(presetPath, destination, StandardCopyOption.REPLACE_EXISTING);
            return destination;
        } catch (IOException ignored) {
            return null;
        }
    }

    public static boolean deletePreset(Path presetPath) {
        if (presetPath == null || !Files.exists(presetPath)) {
            return false;
        }
        try {
            Files.delete(presetPath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Parent directories are created first, so the first save also works in a fresh game
     * directory. Files.newOutputStream truncates an existing file, and Properties.store writes the
     * header as a comment line before the entries.
     */
    private static boolean saveToFile(Path path, ControllerClientConfig config, boolean includeTuning, String header) {
        try {
            Files.createDirectories(path.getParent());
            Properties properties = toProperties(config, includeTuning);
            try (OutputStream out = Files.newOutputStream(path)) {
                properties.store(out, header);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * A missing file returns false without touching config. Catching Exception rather than only
     * IOException means a malformed number or an unknown activation mode name in the file also
     * yields false instead of propagating.
     */
    private static boolean loadFromFile(Path path, ControllerClientConfig config, boolean includeTuning) {
        if (!Files.exists(path)) {
            return false;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
            applyProperties(config, properties, includeTuning);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Every key written here must match the one read in applyProperties or readBindings.
     * String.valueOf output parses back with Double.parseDouble, Integer.parseInt and
     * Boolean.parseBoolean.
     */
    private static Properties toProperties(ControllerClientConfig config, boolean includeTuning) {
        Properties properties = new Properties();
        properties.setProperty("profile", config.profile().name());

        if (includeTuning) {
            properties.setProperty("lookSensitivity", String.valueOf(config.lookSensitivity()));
            properties.setProperty("adsLookSensitivityMultiplier", String.valueOf(config.adsLookSensitivityMultiplier()));
            properties.setProperty("lookDeadzone", String.valueOf(config.lookDeadzone()));
            properties.setProperty("moveDeadzone", String.valueOf(config.moveDeadzone()));
            properties.setProperty("menuCursorSpeed", String.valueOf(config.menuCursorSpeed()));
            properties.setProperty("triggerThreshold", String.valueOf(config.triggerThreshold()));
            properties.setProperty("cameraResponse", String.valueOf(config.cameraResponse()));
            properties.setProperty("cameraCurveExponent", String.valueOf(config.cameraCurveExponent()));
            properties.setProperty("cameraAcceleration", String.valueOf(config.cameraAcceleration()));
            properties.setProperty("cameraBoost", String.valueOf(config.cameraBoost()));
            properties.setProperty("cameraAntiDeadzone", String.valueOf(config.cameraAntiDeadzone()));
            properties.setProperty("aimAssistLevel", String.valueOf(config.aimAssistLevel()));
            properties.setProperty("invertY", String.valueOf(config.invertY()));
            properties.setProperty("showPlayerMiniature", String.valueOf(config.showPlayerMiniature()));
            properties.setProperty("miniatureX", String.valueOf(config.miniatureX()));
            properties.setProperty("miniatureY", String.valueOf(config.miniatureY()));
            properties.setProperty("toggleSprint", String.valueOf(config.toggleSprint()));
            properties.setProperty("toggleCrouch", String.valueOf(config.toggleCrouch()));
            properties.setProperty("progressiveButtonCurve", String.valueOf(config.progressiveButtonCurve()));
            properties.setProperty("buttonCurveStrength", String.valueOf(config.buttonCurveStrength()));
        }

        writeBindings(properties, config);
        return properties;
    }

    /**
     * The profile is always applied. A missing, blank or unknown name becomes
     * GameProfile.PAR_DEFAULT; valueOf is case-sensitive, so a lower-case name also falls back.
     */
    private static void applyProperties(ControllerClientConfig config, Properties properties, boolean includeTuning) {
        config.setProfile(safeProfile(properties.getProperty("profile"), GameProfile.PAR_DEFAULT));

        if (includeTuning) {
            // A missing key falls back to the literal shown rather than keeping the config's
            // current value. For example, a file without lookSensitivity sets 3.8.
            config.setLookSensitivity(Double.parseDouble(properties.getProperty("lookSensitivity", "3.8")));
            config.setAdsLookSensitivityMultiplier(Double.parseDouble(properties.getProperty("adsLookSensitivityMultiplier", "0.62")));
            config.setLookDeadzone(Double.parseDouble(properties.getProperty("lookDeadzone", "0.09")));
            config.setMoveDeadzone(Double.parseDouble(properties.getProperty("moveDeadzone", "0.15")));
            config.setMenuCursorSpeed(Double.parseDouble(properties.getProperty("menuCursorSpeed", "18.5")));
            config.setTriggerThreshold(Double.parseDouble(properties.getProperty("triggerThreshold", "0.28")));
            config.setCameraResponse(Double.parseDouble(properties.getProperty("cameraResponse", "0.56")));
            config.setCameraCurveExponent(Double.parseDouble(properties.getProperty("cameraCurveExponent", "1.42")));
            config.setCameraAcceleration(Double.parseDouble(properties.getProperty("cameraAcceleration", "0.64")));
            config.setCameraBoost(Double.parseDouble(properties.getProperty("cameraBoost", "0.34")));
            config.setCameraAntiDeadzone(Double.parseDouble(properties.getProperty("cameraAntiDeadzone", "0.08")));
            config.setAimAssistLevel(Integer.parseInt(properties.getProperty("aimAssistLevel", "5")));
            // Boolean.parseBoolean treats anything other than "true" (in any case) as false, so a
            // misspelt value turns the option off instead of failing the load.
            config.setInvertY(Boolean.parseBoolean(properties.getProperty("invertY", "false")));
            config.setShowPlayerMiniature(Boolean.parseBoolean(properties.getProperty("showPlayerMiniature", "true")));
            config.setMiniatureX(Double.parseDouble(properties.getProperty("miniatureX", "24.0")));
            config.setMiniatureY(Double.parseDouble(properties.getProperty("miniatureY", "84.0")));
            config.setToggleSprint(Boolean.parseBoolean(properties.getProperty("toggleSprint", "false")));
            config.setToggleCrouch(Boolean.parseBoolean(properties.getProperty("toggleCrouch", "true")));
            config.setProgressiveButtonCurve(Boolean.parseBoolean(properties.getProperty("progressiveButtonCurve", "true")));
            config.setButtonCurveStrength(Double.parseDouble(properties.getProperty("buttonCurveStrength", "1.45")));
        }

        readBindings(properties, config);
    }

    /**
     * Each binding becomes five keys: primary, mode, secondary, hold time and double-tap window.
     * The prefixes differ for player, vehicle (veh) and mod bindings. A null secondary is written
     * as an empty string, which readBindings turns back into null.
     */
    private static void writeBindings(Properties properties, ControllerClientConfig config) {
        for (ControllerAction action : ControllerAction.values()) {
            ActionBinding binding = config.actionBinding(action);
            properties.setProperty("bind." + action.name(), binding.primary().name());
            properties.setProperty("mode." + action.name(), binding.mode().name());
            properties.setProperty("bind2." + action.name(), binding.secondary() == null ? "" : binding.secondary().name());
            properties.setProperty("hold." + action.name(), String.valueOf(binding.holdMs()));
            properties.setProperty("dtap." + action.name(), String.valueOf(binding.doubleTapWindowMs()));
        }

        for (VehicleAction action : VehicleAction.values()) {
            ActionBinding binding = config.vehicleBinding(action);
            properties.setProperty("vehbind." + action.name(), binding.primary().name());
            properties.setProperty("vehmode." + action.name(), binding.mode().name());
            properties.setProperty("vehbind2." + action.name(), binding.secondary() == null ? "" : binding.secondary().name());
            properties.setProperty("vehhold." + action.name(), String.valueOf(binding.holdMs()));
            properties.setProperty("vehdtap." + action.name(), String.valueOf(binding.doubleTapWindowMs()));
        }

        // The map key is used directly as the key suffix, so only entries currently in
        // config.modBindings are written.
        for (Map.Entry<String, ActionBinding> entry : config.modBindings().entrySet()) {
            ActionBinding binding = entry.getValue();
            properties.setProperty("modbind." + entry.getKey(), binding.primary().name());
            properties.setProperty("modmode." + entry.getKey(), binding.mode().name());
            properties.setProperty("modbind2." + entry.getKey(), binding.secondary() == null ? "" : binding.secondary().name());
            properties.setProperty("modhold." + entry.getKey(), String.valueOf(binding.holdMs()));
            properties.setProperty("moddtap." + entry.getKey(), String.valueOf(binding.doubleTapWindowMs()));
        }
    }

    /**
     * The primary input is replaced only when its key is present. Mode, secondary, hold and
     * double-tap are always set; absent keys give PRESS, no secondary, 170 ms and 220 ms.
     */
    private static void readBindings(Properties properties, ControllerClientConfig config) {
        for (ControllerAction action : ControllerAction.values()) {
            String key = "bind." + action.name();
            if (properties.containsKey(key)) {
                // PadInput.byName maps an unknown name to NONE instead of failing.
                config.setBinding(action, PadInput.byName(properties.getProperty(key)));
            }
            ActionBinding binding = config.actionBinding(action);
            // ActivationMode.valueOf throws on an unknown name, which makes loadFromFile return
            // false.
            binding.setMode(ActivationMode.valueOf(properties.getProperty("mode." + action.name(), ActivationMode.PRESS.name())));
            String secondary = properties.getProperty("bind2." + action.name());
            binding.setSecondary(secondary == null || secondary.isBlank() ? null : PadInput.byName(secondary));
            binding.setHoldMs(Integer.parseInt(properties.getProperty("hold." + action.name(), "170")));
            binding.setDoubleTapWindowMs(Integer.parseInt(properties.getProperty("dtap." + action.name(), "220")));
        }

        for (VehicleAction action : VehicleAction.values()) {
            String key = "vehbind." + action.name();
            if (properties.containsKey(key)) {
                config.setVehicleBinding(action, PadInput.byName(properties.getProperty(key)));
            }
            ActionBinding binding = config.vehicleBinding(action);
            binding.setMode(ActivationMode.valueOf(properties.getProperty("vehmode." + action.name(), ActivationMode.PRESS.name())));
            String secondary = properties.getProperty("vehbind2." + action.name());
            binding.setSecondary(secondary == null || secondary.isBlank() ? null : PadInput.byName(secondary));
            binding.setHoldMs(Integer.parseInt(properties.getProperty("vehhold." + action.name(), "170")));
            binding.setDoubleTapWindowMs(Integer.parseInt(properties.getProperty("vehdtap." + action.name(), "220")));
        }

        // Mod bindings come from the file's keys rather than an enum. Only keys with the modbind.
        // prefix are applied, and mod bindings absent from the file are not touched here.
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith("modbind.")) {
                continue;
            }
            // For "modbind.mymod:OPEN", actionKey is "mymod:OPEN", and the other fields are read
            // from modmode.mymod:OPEN, modbind2.mymod:OPEN and so on.
            String actionKey = key.substring("modbind.".length());
            // setModBinding runs before modBinding(actionKey) is read, so the mode and timings
            // below go to the binding for this key.
            config.setModBinding(actionKey, PadInput.byName(properties.getProperty(key)));
            ActionBinding modBinding = config.modBinding(actionKey);
            modBinding.setMode(ActivationMode.valueOf(properties.getProperty("modmode." + actionKey, ActivationMode.PRESS.name())));
            String secondary = properties.getProperty("modbind2." + actionKey);
            modBinding.setSecondary(secondary == null || secondary.isBlank() ? null : PadInput.byName(secondary));
            modBinding.setHoldMs(Integer.parseInt(properties.getProperty("modhold." + actionKey, "170")));
            modBinding.setDoubleTapWindowMs(Integer.parseInt(properties.getProperty("moddtap." + actionKey, "220")));
        }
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

    /**
     * Lowercases the name and turns each run of characters outside a-z, 0-9, '_' and '-' into one
     * '_'. It then collapses repeated underscores, trims them from both ends and keeps at most 40
     * characters. For example, "  Night Run #2 " becomes "night_run_2", and null becomes the empty
     * string.
     */
    private static String sanitizePresetName(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.toLowerCase().replaceAll("[^a-z0-9_-]+", "_")
            .replaceAll("_+", "_")
            .replaceAll("^_+", "")
            .replaceAll("_+$", "");
        if (clean.length() > 40) {
            return clean.substring(0, 40);
        }
        return clean;
    }
}
