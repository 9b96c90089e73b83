/*
 * Client controller settings: three binding tables (player actions, vehicle actions and
 * string-keyed entries for other mods) plus camera, deadzone, trigger, aim-assist, miniature and
 * toggle values. The constructor calls applyPreset, which records the profile and then rebuilds
 * the bindings and camera tuning. applyPresetBindings clears all three tables before refilling
 * them, so custom bindings don't survive a preset. actionBinding, vehicleBinding and modBinding
 * create a NONE binding on a miss, so they never return null, and the map getters hand out the
 * live maps.
 */
package org.example.controllerxd.client;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.example.controllerxd.core.GameProfile;

public final class ControllerClientConfig {
    /**
     * EnumMap iterates in the enum's declaration order, so listings of these bindings follow
     * ControllerAction's order.
     */
    private final EnumMap<ControllerAction, ActionBinding> actionBindings = new EnumMap<>(ControllerAction.class);
    private final EnumMap<VehicleAction, ActionBinding> vehicleBindings = new EnumMap<>(VehicleAction.class);
    /**
     * Keys have the form "namespace:NAME", as written in applyDefaultModBindings; HashMap gives no
     * defined iteration order.
     */
    private final HashMap<String, ActionBinding> modBindings = new HashMap<>();

    /**
     * The constructor's applyPreset call overwrites this with the same PAR_DEFAULT value.
     */
    private GameProfile profile = GameProfile.PAR_DEFAULT;

    /**
     * applyPresetCameraModel doesn't touch lookSensitivity or the ADS multiplier, so these keep
     * their initial values until a setter changes them.
     */
    private double lookSensitivity = 3.8D;
    private double adsLookSensitivityMultiplier = 0.62D;
    private double lookDeadzone = 0.09D;
    private double moveDeadzone = 0.15D;
    private double menuCursorSpeed = 18.5D;
    private double triggerThreshold = 0.28D;
    private double cameraResponse = 0.56D;
    private double cameraCurveExponent = 1.42D;
    private double cameraAcceleration = 0.64D;
    private double cameraBoost = 0.34D;
    private double cameraAntiDeadzone = 0.08D;
    /**
     * Lies inside the 1 to 10 range the setter clamps to, though this initializer itself isn't
     * clamped.
     */
    private int aimAssistLevel = 5;
    private boolean invertY = false;
    private boolean showPlayerMiniature = true;
    /**
     * Miniature position is stored without any range check.
     */
    private double miniatureX = 24.0D;
    private double miniatureY = 84.0D;
    /**
     * applyPresetBindings resets both toggle flags to these same values.
     */
    private boolean toggleSprint = false;
    private boolean toggleCrouch = true;
    private boolean progressiveButtonCurve = true;
    private double buttonCurveStrength = 1.45D;

    public ControllerClientConfig() {
        // Without this call all three binding tables would start empty.
        applyPreset(GameProfile.PAR_DEFAULT);
    }

    /**
     * Bindings are rebuilt before the camera values; unlike setProfile, a null profile is stored
     * as given.
     */
    public void applyPreset(GameProfile profile) {
        this.profile = profile;
        applyPresetBindings(profile);
        applyPresetCameraModel(profile);
    }

    // Every profile currently gets the same default layout; the profile is not consulted.
    public void applyPresetBindings(GameProfile profile) {
        // Clearing first ensures no entry from an earlier layout or user edit survives the preset.
        actionBindings.clear();
        vehicleBindings.clear();
        modBindings.clear();

        // Inputs need not be unique: A, B and Y each appear on two player actions in this layout.
        bind(ControllerAction.MOVE_FORWARD, PadInput.A);
        bind(ControllerAction.MOVE_BACKWARD, PadInput.B);
        bind(ControllerAction.MOVE_LEFT, PadInput.X);
        bind(ControllerAction.MOVE_RIGHT, PadInput.Y);
        bind(ControllerAction.JUMP, PadInput.A);
        bind(ControllerAction.SNEAK, PadInput.B);
        bind(ControllerAction.SPRINT, PadInput.LS);
        bind(ControllerAction.ATTACK, PadInput.RT);
        bind(ControllerAction.USE, PadInput.LT);
        bind(ControllerAction.INVENTORY, PadInput.Y);
        bind(ControllerAction.SWAP_HANDS, PadInput.BACK);
        // DROP gets an entry, but with NONE as its input.
        bind(ControllerAction.DROP, PadInput.NONE);
        bind(ControllerAction.PAUSE, PadInput.START);

        // The table was just cleared, so vehicleBinding creates each entry and
        // configureVehicleBinding then overwrites all five fields.
        configureVehicleBinding(VehicleAction.THROTTLE, PadInput.RT, ActivationMode.PRESS, null, 220, 230);
        configureVehicleBinding(VehicleAction.BRAKE_REVERSE, PadInput.LT, ActivationMode.PRESS, null, 220, 230);
        configureVehicleBinding(VehicleAction.FIRE, PadInput.RB, ActivationMode.PRESS, null, 220, 230);
        configureVehicleBinding(VehicleAction.AIM, PadInput.LB, ActivationMode.PRESS, null, 220, 230);
        configureVehicleBinding(VehicleAction.HANDBRAKE_ASCEND, PadInput.A, ActivationMode.PRESS, null, 220, 230);
        // EXIT is the only vehicle action using HOLD, with a 420 ms hold instead of the 220 ms the
        // others carry.
        configureVehicleBinding(VehicleAction.EXIT, PadInput.B, ActivationMode.HOLD, null, 420, 240);
        configureVehicleBinding(VehicleAction.VEHICLE_INVENTORY, PadInput.Y, ActivationMode.PRESS, null, 220, 230);

        // The toggle flags are reset here rather than in applyPresetCameraModel.
        this.toggleSprint = false;
        this.toggleCrouch = true;

        // Runs after modBindings.clear(), so only these defaults remain in the mod table.
        applyDefaultModBindings();
    }

    // Every profile currently shares the same camera tuning; the profile is not consulted.
    public void applyPresetCameraModel(GameProfile profile) {
        // Each value equals its field initializer, so this restores the starting camera tuning;
        // sensitivity, aim assist, invertY and the miniature settings are left alone.
        this.lookDeadzone = 0.09D;
        this.moveDeadzone = 0.15D;
        this.menuCursorSpeed = 18.5D;
        this.triggerThreshold = 0.28D;
        this.cameraResponse = 0.56D;
        this.cameraCurveExponent = 1.42D;
        this.cameraAcceleration = 0.64D;
        this.cameraBoost = 0.34D;
        this.cameraAntiDeadzone = 0.08D;
    }

    private void applyDefaultModBindings() {
        // One input can serve several entries that differ by mode; for example superbwarfare uses
        // X as a PRESS for RELOAD and as a 500 ms HOLD for UNLOAD.
        configureModBinding("tacz:AIM", PadInput.LT, ActivationMode.PRESS, null, 180, 230);
        configureModBinding("tacz:SHOOT", PadInput.RT, ActivationMode.PRESS, null, 180, 230);
        configureModBinding("tacz:RELOAD", PadInput.X, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("tacz:FIRE_SELECT", PadInput.Y, ActivationMode.HOLD, null, 360, 240);
        configureModBinding("tacz:REFIT", PadInput.RB, ActivationMode.PRESS, null, 220, 230);

        configureModBinding("superbwarfare:FIRE", PadInput.RT, ActivationMode.PRESS, null, 180, 230);
        configureModBinding("superbwarfare:HOLD_ZOOM", PadInput.LT, ActivationMode.PRESS, null, 180, 230);
        // CHORD entries put their second input in secondary, here LT with RB; every non-CHORD
        // entry in this list passes null.
        configureModBinding("superbwarfare:SWITCH_ZOOM", PadInput.LT, ActivationMode.CHORD, PadInput.RB, 320, 230);
        configureModBinding("superbwarfare:RELOAD", PadInput.X, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("superbwarfare:UNLOAD", PadInput.X, ActivationMode.HOLD, null, 500, 230);
        configureModBinding("superbwarfare:FIRE_MODE", PadInput.RB, ActivationMode.HOLD, null, 280, 230);
        configureModBinding("superbwarfare:CHANGE_FIRE_MODE_FORWARD", PadInput.RB, ActivationMode.CHORD, PadInput.DPAD_RIGHT, 260, 230);
        configureModBinding("superbwarfare:CHANGE_FIRE_MODE_BACKWARD", PadInput.RB, ActivationMode.CHORD, PadInput.DPAD_LEFT, 260, 230);
        configureModBinding("superbwarfare:CHANGE_AMMO_FORWARD", PadInput.LB, ActivationMode.CHORD, PadInput.DPAD_RIGHT, 260, 230);
        configureModBinding("superbwarfare:CHANGE_AMMO_BACKWARD", PadInput.LB, ActivationMode.CHORD, PadInput.DPAD_LEFT, 260, 230);
        configureModBinding("superbwarfare:BREATH", PadInput.LB, ActivationMode.HOLD, null, 180, 230);
        configureModBinding("superbwarfare:MELEE", PadInput.RS, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("superbwarfare:INTERACT", PadInput.LB, ActivationMode.CHORD, PadInput.X, 220, 230);
        configureModBinding("superbwarfare:MARK", PadInput.RB, ActivationMode.CHORD, PadInput.A, 220, 230);
        configureModBinding("superbwarfare:EDIT_MODE", PadInput.BACK, ActivationMode.CHORD, PadInput.Y, 420, 260);
        configureModBinding("superbwarfare:CONFIG", PadInput.BACK, ActivationMode.CHORD, PadInput.START, 500, 260);
        configureModBinding("superbwarfare:RELEASE_DECOY", PadInput.LB, ActivationMode.CHORD, PadInput.B, 240, 230);
        configureModBinding("superbwarfare:VEHICLE_SEEK", PadInput.RB, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("superbwarfare:FREE_CAMERA", PadInput.BACK, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("superbwarfare:DISMOUNT", PadInput.B, ActivationMode.HOLD, null, 350, 230);

        configureModBinding("parcool:FASTRUN", PadInput.LS, ActivationMode.PRESS, null, 260, 230);
        // B fires DODGE as a double tap inside 230 ms and CRAWL as a 360 ms hold.
        configureModBinding("parcool:DODGE", PadInput.B, ActivationMode.DOUBLE_TAP, null, 280, 230);
        configureModBinding("parcool:CRAWL", PadInput.B, ActivationMode.HOLD, null, 360, 240);
        configureModBinding("parcool:VAULT", PadInput.A, ActivationMode.PRESS, null, 240, 220);
        configureModBinding("parcool:WALLJUMP", PadInput.A, ActivationMode.DOUBLE_TAP, null, 280, 230);
        configureModBinding("parcool:HORIZONTALWALLRUN", PadInput.A, ActivationMode.CHORD, PadInput.LS, 300, 230);
        configureModBinding("parcool:CLINGTOCLIFF", PadInput.LT, ActivationMode.HOLD, null, 360, 240);
        configureModBinding("parcool:FLIPPING", PadInput.A, ActivationMode.HOLD, null, 400, 240);

        configureModBinding("pingwheel:PING_LOCATION", PadInput.DPAD_UP, ActivationMode.HOLD, null, 320, 230);
        configureModBinding("dash:DASH", PadInput.DPAD_DOWN, ActivationMode.PRESS, null, 260, 230);
        configureModBinding("create_kart:TOGGLE_OVERLAY", PadInput.BACK, ActivationMode.HOLD, null, 420, 240);

        configureModBinding("thesubmarinemod:WPRESSED", PadInput.RT, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("thesubmarinemod:A_SUBMARINO", PadInput.LB, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("thesubmarinemod:D_SUBMARINO", PadInput.RB, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("thesubmarinemod:ESPACIO_SUBMARINO", PadInput.A, ActivationMode.PRESS, null, 220, 230);

        configureModBinding("lrtactical:NORMAL_ATTACK", PadInput.RS, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("lrtactical:SP_ATTACK", PadInput.RS, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("lesraisinstacticalequipments:ATTACK", PadInput.RS, ActivationMode.PRESS, null, 220, 230);
        configureModBinding("lesraisins_tactical_equipments:ATTACK", PadInput.RS, ActivationMode.PRESS, null, 220, 230);
    }

    /**
     * Gets or creates the entry through modBinding and sets every field, so nothing from earlier
     * values remains; secondary comes after mode here, unlike the ActionBinding constructor.
     */
    private void configureModBinding(String key, PadInput primary, ActivationMode mode, PadInput secondary, int holdMs, int doubleTapMs) {
        ActionBinding binding = modBinding(key);
        binding.setPrimary(primary);
        binding.setMode(mode);
        binding.setSecondary(secondary);
        binding.setHoldMs(holdMs);
        binding.setDoubleTapWindowMs(doubleTapMs);
    }

    /**
     * Replaces any entry with a fresh binding carrying the constructor defaults: PRESS, no
     * secondary, 170 ms hold, 220 ms window.
     */
    private void bind(ControllerAction action, PadInput input) {
        actionBindings.put(action, new ActionBinding(input));
    }

    /**
     * Vehicle counterpart of bind, giving a fresh default-timed binding.
     */
    private void bindVehicle(VehicleAction action, PadInput input) {
        vehicleBindings.put(action, new ActionBinding(input));
    }

    /**
     * Same write-every-field pattern as configureModBinding, applied through vehicleBinding.
     */
    private void configureVehicleBinding(VehicleAction action, PadInput primary, ActivationMode mode, PadInput secondary, int holdMs, int doubleTapMs) {
        ActionBinding binding = vehicleBinding(action);
        binding.setPrimary(primary);
        binding.setMode(mode);
        binding.setSecondary(secondary);
        binding.setHoldMs(holdMs);
        binding.setDoubleTapWindowMs(doubleTapMs);
    }

    /**
     * Live map; changes made by the caller change this config.
     */
    public Map<ControllerAction, ActionBinding> actionBindings() {
        return actionBindings;
    }

    /**
     * A miss inserts a NONE binding, so even a read grows the map; the returned object is the
     * stored one, so edits to it persist.
     */
    public ActionBinding actionBinding(ControllerAction action) {
        return actionBindings.computeIfAbsent(action, ignored -> new ActionBinding(PadInput.NONE));
    }

    /**
     * Returns NONE for an action with no entry, and leaves that NONE entry in the map.
     */
    public PadInput binding(ControllerAction action) {
        return actionBinding(action).primary();
    }

    /**
     * Changes only the primary input; mode, secondary and timings stay as they were.
     */
    public void setBinding(ControllerAction action, PadInput input) {
        actionBinding(action).setPrimary(input);
    }

    /**
     * Live map, like actionBindings().
     */
    public Map<VehicleAction, ActionBinding> vehicleBindings() {
        return vehicleBindings;
    }

    /**
     * Same create-on-miss behaviour as actionBinding.
     */
    public ActionBinding vehicleBinding(VehicleAction action) {
        return vehicleBindings.computeIfAbsent(action, ignored -> new ActionBinding(PadInput.NONE));
    }

    public void setVehicleBinding(VehicleAction action, PadInput input) {
        vehicleBinding(action).setPrimary(input);
    }

    /**
     * Live map; entries created by modBinding lookups show up here.
     */
    public Map<String, ActionBinding> modBindings() {
        return modBindings;
    }

    /**
     * Any string key is accepted; an unknown key creates a NONE entry that stays in the map.
     */
    public ActionBinding modBinding(String key) {
        return modBindings.computeIfAbsent(key, ignored -> new ActionBinding(PadInput.NONE));
    }

    /**
     * Changes only the primary input of the mod entry.
     */
    public void setModBinding(String key, PadInput input) {
        modBinding(key).setPrimary(input);
    }

    public GameProfile profile() {
        return profile;
    }

    public void setProfile(GameProfile profile) {
        // Only records the profile; unlike applyPreset it rebuilds no bindings or camera values.
        this.profile = profile == null ? GameProfile.PAR_DEFAULT : profile;
    }

    public double lookSensitivity() {
        return lookSensitivity;
    }

    public void setLookSensitivity(double lookSensitivity) {
        this.lookSensitivity = lookSensitivity;
    }

    public double adsLookSensitivityMultiplier() {
        return adsLookSensitivityMultiplier;
    }

    public void setAdsLookSensitivityMultiplier(double adsLookSensitivityMultiplier) {
        // Clamped to 0.25 to 1.2; for example 2.0 becomes 1.2 and 0.1 becomes 0.25.
        this.adsLookSensitivityMultiplier = Math.max(0.25D, Math.min(1.2D, adsLookSensitivityMultiplier));
    }

    public double lookDeadzone() {
        return lookDeadzone;
    }

    public void setLookDeadzone(double lookDeadzone) {
        // Deadzones are stored without clamping; the same holds for the cursor speed, trigger
        // threshold and camera values below.
        this.lookDeadzone = lookDeadzone;
    }

    public double moveDeadzone() {
        return moveDeadzone;
    }

    public void setMoveDeadzone(double moveDeadzone) {
        this.moveDeadzone = moveDeadzone;
    }

    public double menuCursorSpeed() {
        return menuCursorSpeed;
    }

    public void setMenuCursorSpeed(double menuCursorSpeed) {
        this.menuCursorSpeed = menuCursorSpeed;
    }

    public double triggerThreshold() {
        return triggerThreshold;
    }

    public void setTriggerThreshold(double triggerThreshold) {
        this.triggerThreshold = triggerThreshold;
    }

    public boolean invertY() {
        return invertY;
    }

    public void setInvertY(boolean invertY) {
        this.invertY = invertY;
    }

    public double cameraResponse() {
        return cameraResponse;
    }

    public void setCameraResponse(double cameraResponse) {
        this.cameraResponse = cameraResponse;
    }

    public double cameraCurveExponent() {
        return cameraCurveExponent;
    }

    public void setCameraCurveExponent(double cameraCurveExponent) {
        this.cameraCurveExponent = cameraCurveExponent;
    }

    public double cameraAcceleration() {
        return cameraAcceleration;
    }

    public void setCameraAcceleration(double cameraAcceleration) {
        this.cameraAcceleration = cameraAcceleration;
    }

    public double cameraBoost() {
        return cameraBoost;
    }

    public void setCameraBoost(double cameraBoost) {
        this.cameraBoost = cameraBoost;
    }

    public double cameraAntiDeadzone() {
        return cameraAntiDeadzone;
    }

    public void setCameraAntiDeadzone(double cameraAntiDeadzone) {
        this.cameraAntiDeadzone = cameraAntiDeadzone;
    }

    public int aimAssistLevel() {
        return aimAssistLevel;
    }

    public void setAimAssistLevel(int aimAssistLevel) {
        // Clamped to 1 to 10; for example 0 becomes 1 and 15 becomes 10.
        this.aimAssistLevel = Math.max(1, Math.min(10, aimAssistLevel));
    }

    public boolean showPlayerMiniature() {
        return showPlayerMiniature;
    }

    public void setShowPlayerMiniature(boolean showPlayerMiniature) {
        this.showPlayerMiniature = showPlayerMiniature;
    }

    public double miniatureX() {
        return miniatureX;
    }

    public void setMiniatureX(double miniatureX) {
        this.miniatureX = miniatureX;
    }

    public double miniatureY() {
        return miniatureY;
    }

    public void setMiniatureY(double miniatureY) {
        this.miniatureY = miniatureY;
    }

    public boolean toggleSprint() {
        return toggleSprint;
    }

    public void setToggleSprint(boolean toggleSprint) {
        this.toggleSprint = toggleSprint;
    }

    public boolean toggleCrouch() {
        return toggleCrouch;
    }

    public void setToggleCrouch(boolean toggleCrouch) {
        this.toggleCrouch = toggleCrouch;
    }

    public boolean progressiveButtonCurve() {
        return progressiveButtonCurve;
    }

    public void setProgressiveButtonCurve(boolean progressiveButtonCurve) {
        // Stored independently of buttonCurveStrength; the strength keeps its value while this
        // flag is off.
        this.progressiveButtonCurve = progressiveButtonCurve;
    }

    public double buttonCurveStrength() {
        return buttonCurveStrength;
    }

    public void setButtonCurveStrength(double buttonCurveStrength) {
        // Clamped to 1.0 to 3.0; for example 0.5 becomes 1.0 and 4.0 becomes 3.0.
        this.buttonCurveStrength = Math.max(1.0D, Math.min(3.0D, buttonCurveStrength));
    }
}
