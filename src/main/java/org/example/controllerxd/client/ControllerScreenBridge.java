/*
 * Bridges a GLFW gamepad into Minecraft client input under Forge. On each render tick it polls the
 * first available gamepad and feeds a snapshot into a per-input tracker. It then settles the
 * active input mode from the keyboard toggle key, a long press of Start, or detected activity.
 * With a screen open, it drives that screen through a virtual cursor and synthetic key and mouse
 * events. In game, it turns the sticks into smoothed movement and camera turns with aim assist,
 * and drives vanilla, vehicle and other mods' key mappings from the configured bindings. All state
 * is static and shared by the event handlers; the config loads lazily on first use, and
 * onMovementInput reapplies the smoothed movement each tick.
 */
package org.example.controllerxd.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * Registered on the client-side Forge event bus, so every handler is static and all shared state
 * lives in the static fields below.
 */
@Mod.EventBusSubscriber(modid = "controllerxd", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ControllerScreenBridge {

    private ControllerScreenBridge() {
    }

    /**
     * Which device currently owns the game's input; it starts as KEYBOARD_MOUSE until a switch or
     * detected pad activity changes it.
     */
    private enum InputMode {
        CONTROLLER,
        KEYBOARD_MOUSE
    }

    /**
     * Holds raw button and axis arrays for the current and previous poll, so press and release
     * edges come from comparing the two.
     */
    private static final ControllerPadState PAD = new ControllerPadState();
    /**
     * Per-PadInput down state, press edges and timings, refreshed once per frame from a pad
     * snapshot before any binding is resolved.
     */
    private static final InputRuntimeTracker INPUTS = new InputRuntimeTracker();

    /**
     * Null until ensureConfigLoaded runs; the helpers that can run before then check for null and
     * fall back to defaults.
     */
    private static ControllerClientConfig CONFIG;

    /**
     * Virtual cursor in screen coordinates; a negative value means unset, and ensureVirtualMouse
     * then centres it on the current screen.
     */
    private static double virtualMouseX = -1;
    private static double virtualMouseY = -1;
    /**
     * Nanotime of the last accepted keyboard toggle, used to drop repeats that arrive within 150
     * ms.
     */
    private static long lastManualToggleNanos;
    /**
     * Earliest nanotime at which a held d-pad may send another Tab press; only read while navHeld
     * is true.
     */
    private static long nextNavAtNanos;
    private static boolean navHeld;

    /**
     * Smoothed left-stick output. onMovementInput and the sprint toggle read smoothMoveY, and
     * releaseGameplayKeys zeroes all four smoothed values.
     */
    private static float smoothMoveX;
    private static float smoothMoveY;
    private static float smoothLookX;
    private static float smoothLookY;
    /**
     * Camera acceleration ramp from 0 to 1; it grows while the right stick is deflected and decays
     * when the stick is released.
     */
    private static float lookRamp;

    /**
     * Negative until the first render tick, which then measures its frame time from itself.
     */
    private static double lastRenderTimeSec = -1.0;
    /**
     * Actions that were active on the previous frame, kept for press-edge detection; a missing
     * entry reads as not active.
     */
    private static final EnumMap<ControllerAction, Boolean> PREV_ACTIVE = new EnumMap<>(ControllerAction.class);
    private static final EnumMap<VehicleAction, Boolean> PREV_VEHICLE_ACTIVE = new EnumMap<>(VehicleAction.class);
    /**
     * Previous activity per normalized mod-binding key, used to click a mapping only on the frame
     * its binding turns on.
     */
    private static final Map<String, Boolean> PREV_MOD_ACTIVE = new HashMap<>();
    /**
     * Mod key mappings this class set down on the last frame, so any that are not driven this
     * frame can be released.
     */
    private static final Set<KeyMapping> ACTIVE_MOD_KEYS = new HashSet<>();
    /**
     * Cache from normalized action key to mod key mappings, rebuilt by refreshResolvedModMappings
     * at most once a second unless it is empty.
     */
    private static Map<String, List<KeyMapping>> resolvedModMappings = Map.of();
    private static long modMappingRefreshNanos;
    /**
     * Whether this class has put the window cursor into the hidden state for a menu, so the cursor
     * mode is only changed on transitions.
     */
    private static boolean uiCursorHidden;
    private static boolean controllerUiDriving = true;
    /**
     * Server policy values: while enforced, the level (kept within 1..10) replaces the client's
     * own aim assist setting.
     */
    private static boolean serverEnforcedAimAssist;
    private static int serverAimAssistLevel = 5;
    /**
     * Latches for the toggle options; when a toggle option is off they just mirror the held state.
     */
    private static boolean crouchToggleActive;
    private static boolean sprintToggleActive;
    private static InputMode activeInputMode = InputMode.KEYBOARD_MOUSE;
    /**
     * Nanotime at which Start went down, or -1 when no hold is being timed.
     */
    private static long optionPressedAtNanos = -1L;
    private static boolean optionWasDown;
    private static boolean optionHoldConsumed;
    private static boolean optionShortPausePending;
    /**
     * A manual switch sets a lock that blocks auto-switching until this nanotime.
     */
    private static long modeSwitchLockUntilNanos;
    private static long lastAutoSwitchNanos;
    /**
     * True once gameplay has written key states, so releaseGameplayKeys knows there is something
     * to undo.
     */
    private static boolean controllerStateApplied;

    /**
     * Start must be held 420 ms to switch mode, auto-switches need 220 ms between them, and a
     * manual switch blocks auto-switching for 900 ms.
     */
    private static final long MODE_SWITCH_HOLD_NS = 420_000_000L;
    private static final long AUTO_SWITCH_COOLDOWN_NS = 220_000_000L;
    private static final long MANUAL_SWITCH_LOCK_NS = 900_000_000L;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the controls screen gets the extra button.
        if (!(event.getScreen() instanceof ControlsScreen)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Loads the config before the button is built, so clicking it hands a loaded CONFIG to the
        // config screen.
        ensureConfigLoaded(mc);

        int x = event.getScreen().width / 2 + 5;
        int y = event.getScreen().height / 6 + 24;
        // The button sits in the top-right corner, 148 by 20 pixels, 6 pixels from the top; it
        // opens the config screen with the controls screen as its parent.
        Button openPadConfig = Button.builder(
                        Component.translatable("controllerxd.ui.config_button"),
                        button -> mc.setScreen(new ControllerConfigScreen(event.getScreen(), CONFIG)))
                .bounds(event.getScreen().width - 154, 6, 148, 20)
                .build();
        event.addListener(openPadConfig);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Runs once per rendered frame, at the end, so menus and gameplay react at frame rate
        // instead of the 20 Hz game tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ensureConfigLoaded(mc);

        // Frame time in seconds, clamped to 1/300..1/20. A 100 ms stall counts as 0.05 s, and the
        // first frame, whose delta is 0, counts as 1/300 s.
        double nowSec = GLFW.glfwGetTime();
        if (lastRenderTimeSec < 0D) {
            lastRenderTimeSec = nowSec;
        }
        double dt = Mth.clamp(nowSec - lastRenderTimeSec, 1D / 300D, 1D / 20D);
        lastRenderTimeSec = nowSec;
        // The toggle click is consumed on every frame, pad or not, so a click made without a pad
        // does not linger and fire later.
        boolean keyboardToggleRequested = ControllerKeyMappings.consumeToggleInputModeClick();
        long nowNanos = System.nanoTime();

        // With no gamepad the mode is forced to keyboard and mouse directly, without the overlay
        // or lock that setInputMode would apply, and the Start-hold state is reset.
        if (!PAD.pollFirstAvailable()) {
            if (keyboardToggleRequested) {
                showModeMessage(mc, "controllerxd.status.input_mode_no_controller");
            }
            activeInputMode = InputMode.KEYBOARD_MOUSE;
            releaseGameplayKeys(mc);
            setMenuCursorHidden(mc, false);
            controllerUiDriving = false;
            optionPressedAtNanos = -1L;
            optionWasDown = false;
            optionHoldConsumed = false;
            optionShortPausePending = false;
            return;
        }

        // The tracker is updated before any mode logic, so every binding resolved on this frame
        // sees the fresh poll.
        INPUTS.update(PAD.snapshot(), CONFIG);
        Screen screen = mc.screen;
        // The keyboard toggle runs before the Start button, and both run before auto-detection, so
        // a manual switch sets its lock before canAutoSwitch is checked.
        processInputModeSwitch(mc, keyboardToggleRequested, nowNanos);
        processOptionButton(mc, screen, nowNanos);
        // Pad or keyboard/mouse activity picks the mode; in a menu only pad activity switches.
        if (canAutoSwitch(nowNanos)) {
            InputMode detected = screen == null ? detectAutomaticGameplayMode(mc)
                    : hasControllerUiSignal() ? InputMode.CONTROLLER : null;
            setInputMode(mc, detected, true, false, nowNanos);
        }

        if (screen != null) {
            // The system cursor is hidden over menus only while the pad drives them, and the drawn
            // virtual cursor takes its place.
            setMenuCursorHidden(mc, activeInputMode == InputMode.CONTROLLER);
            if (activeInputMode == InputMode.CONTROLLER) {
                controllerUiDriving = true;
                ensureVirtualMouse(screen);
                handleAnyScreen(screen, dt, true);
            } else {
                controllerUiDriving = false;
            }
            // Gameplay keys are released while a menu is open, whatever the input mode.
            releaseGameplayKeys(mc);
            // What is down in the menu becomes the history, so the button that closes it is not a
            // fresh gameplay press afterwards. Only held actions are stored (a missing entry reads
            // as up), so with nothing held releaseGameplayKeys keeps returning early.
            if (activeInputMode == InputMode.CONTROLLER) {
                for (ControllerAction action : ControllerAction.values()) {
                    if (resolveActionActive(CONFIG.actionBinding(action), nowNanos)) {
                        PREV_ACTIVE.put(action, true);
                    }
                }
                for (VehicleAction action : VehicleAction.values()) {
                    if (resolveActionActive(CONFIG.vehicleBinding(action), nowNanos)) {
                        PREV_VEHICLE_ACTIVE.put(action, true);
                    }
                }
            }
            return;
        }

        // Back in game, the menu cursor state is dropped so setMenuCursorHidden can return the
        // window to its captured-mouse mode.
        setMenuCursorHidden(mc, false);
        controllerUiDriving = true;
        // In keyboard mode the pad must not hold any gameplay key that it pressed earlier.
        if (activeInputMode != InputMode.CONTROLLER) {
            releaseGameplayKeys(mc);
            return;
        }
        handleGameplay(mc, dt);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (screen == null) {
            return;
        }
        GuiGraphics guiGraphics = event.getGuiGraphics();
        // The switch hint is drawn on the title screen whether or not a pad is connected.
        if (screen instanceof TitleScreen) {
            guiGraphics.drawString(
                    Minecraft.getInstance().font,
                    Component.translatable("controllerxd.ui.switch_hint_menu"),
                    8,
                    screen.height - 18,
                    0xA8B7CC,
                    false);
        }
        // The virtual cursor is drawn only while a pad is connected and drives the UI.
        if (!PAD.connected() || activeInputMode != InputMode.CONTROLLER) {
            return;
        }
        ensureVirtualMouse(screen);
        int x = Mth.floor(virtualMouseX);
        int y = Mth.floor(virtualMouseY);
        // Draws a 5x5 white square with a 3x3 dark centre around the cursor point.
        guiGraphics.fill(x - 2, y - 2, x + 3, y + 3, 0xFFFFFFFF);
        guiGraphics.fill(x - 1, y - 1, x + 2, y + 2, 0xFF141414);
    }

    /**
     * Returns the first PadInput in enum order that was just pressed on the last poll, or null
     * when no pad is connected or nothing was pressed.
     */
    public static PadInput captureNextBindInput(double triggerThreshold) {
        if (!PAD.connected()) {
            return null;
        }
        PadStateSnapshot snapshot = PAD.snapshot();
        for (PadInput input : PadInput.values()) {
            if (input.isJustPressed(snapshot, triggerThreshold)) {
                return input;
            }
        }
        return null;
    }

    /**
     * The level is clamped, so 0 becomes 1 and 15 becomes 10; while enforce is true,
     * effectiveAimAssistLevel ignores the client config.
     */
    public static void applyServerAimAssistPolicy(boolean enforce, int level) {
        serverEnforcedAimAssist = enforce;
        serverAimAssistLevel = Mth.clamp(level, 1, 10);
    }

    /**
     * The server value is clamped to 0.8..32 and saved to disk at once, so it remains the client's
     * setting afterwards.
     */
    public static void applyServerSensitivity(double sensitivity) {
        Minecraft mc = Minecraft.getInstance();
        ensureConfigLoaded(mc);
        CONFIG.setLookSensitivity(Mth.clamp(sensitivity, 0.8D, 32D));
        ControllerConfigStore.save(mc.gameDirectory.toPath(), CONFIG);
    }

    public static boolean isServerAimAssistEnforced() {
        return serverEnforcedAimAssist;
    }

    public static int getServerAimAssistLevel() {
        return serverAimAssistLevel;
    }

    /**
     * Loads the config from the game directory once; later calls reuse the same instance, which
     * other screens may change.
     */
    private static void ensureConfigLoaded(Minecraft mc) {
        if (CONFIG == null) {
            CONFIG = ControllerConfigStore.load(mc.gameDirectory.toPath());
        }
    }

    /**
     * Right-stick deflection goes through a 1.6 curve with no anti-deadzone. At full tilt, speed 1
     * and 60 fps, the cursor moves 1 * 1 * (1/60) * 120 = 2 pixels per frame.
     */
    private static void handleAnyScreen(Screen screen, double dt, boolean controllerDriving) {
        ensureVirtualMouse(screen);
        if (controllerDriving) {
            boolean holdingA = PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_A);
            StickVector menu = applyRadialCurve(
                    PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X),
                    PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y),
                    CONFIG.lookDeadzone(),
                    0D,
                    1.6D);
            // While A is held the cursor does not move, so the press and release sent below land
            // on the same point.
            if (!holdingA) {
                double speed = CONFIG.menuCursorSpeed();
                virtualMouseX = Mth.clamp(virtualMouseX + menu.x() * speed * dt * 120D, 0D, screen.width - 1);
                virtualMouseY = Mth.clamp(virtualMouseY + menu.y() * speed * dt * 120D, 0D, screen.height - 1);
            }
            // The screen gets a mouse-move event every frame, even when the cursor is still, so
            // hover state follows the virtual cursor.
            screen.mouseMoved(virtualMouseX, virtualMouseY);
        }

        // A d-pad press also sends the matching arrow key once on its press edge.
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT)) {
            screen.keyPressed(GLFW.GLFW_KEY_LEFT, 0, 0);
        }
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT)) {
            screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        }
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP)) {
            screen.keyPressed(GLFW.GLFW_KEY_UP, 0, 0);
        }
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN)) {
            screen.keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0);
        }

        long now = System.nanoTime();
        // Right or down steps focus forward and left or up steps it back; if both directions are
        // held, the backward press wins and Shift is added.
        boolean forwardHeld = PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT)
                || PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN);
        boolean backwardHeld = PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT)
                || PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP);
        boolean anyHeld = forwardHeld || backwardHeld;

        if (anyHeld && controllerDriving) {
            // The first frame of a hold tabs at once, then repeats every 150 ms while a d-pad
            // button stays down.
            if (!navHeld || now >= nextNavAtNanos) {
                int modifiers = backwardHeld ? GLFW.GLFW_MOD_SHIFT : 0;
                screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, modifiers);
                nextNavAtNanos = now + 150_000_000L;
            }
            navHeld = true;
        } else {
            navHeld = false;
        }

        // A maps to left-button press and release at the virtual cursor, and B sends Escape, which
        // usually closes the screen.
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_A) && controllerDriving) {
            screen.mouseClicked(virtualMouseX, virtualMouseY, 0);
        }
        if (PAD.justReleased(GLFW.GLFW_GAMEPAD_BUTTON_A) && controllerDriving) {
            screen.mouseReleased(virtualMouseX, virtualMouseY, 0);
        }
        if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_B) && controllerDriving) {
            screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        }
    }

    /**
     * Runs only in game in controller mode, after mode processing; without a player it does
     * nothing.
     */
    private static void handleGameplay(Minecraft mc, double dt) {
        if (mc.player == null) {
            return;
        }
        long nowNanos = System.nanoTime();

        LocalPlayer player = mc.player;
        // The left stick uses an exponent of 1.45 and no anti-deadzone, then eases toward its
        // target at rate 15; at 60 fps that covers about 22% of the remaining gap per frame.
        StickVector move = applyRadialCurve(
                PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X),
                PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y),
                CONFIG.moveDeadzone(),
                0D,
                1.45D);
        smoothMoveX = smoothTo(smoothMoveX, move.x(), dt, 15D);
        smoothMoveY = smoothTo(smoothMoveY, move.y(), dt, 15D);

        // The right stick uses the configured deadzone, anti-deadzone and curve exponent.
        StickVector look = applyRadialCurve(
                PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X),
                PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y),
                CONFIG.lookDeadzone(),
                CONFIG.cameraAntiDeadzone(),
                CONFIG.cameraCurveExponent());
        float shapedLookX = look.x();
        float shapedLookY = look.y();
        // The ramp is driven by the larger of the two components, not the vector length.
        float magnitude = Math.max(Math.abs(shapedLookX), Math.abs(shapedLookY));
        if (magnitude > 0.01F) {
            // With acceleration 0 the ramp climbs at 1.6 per second and reaches full in about 0.63
            // s; on release it falls at 4.5 per second, so a full ramp empties in about 0.22 s.
            lookRamp = Mth.clamp(lookRamp + (float) (dt * (1.6D + CONFIG.cameraAcceleration() * 2.3D)), 0F, 1F);
        } else {
            lookRamp = Mth.clamp(lookRamp - (float) (dt * 4.5D), 0F, 1F);
        }
        // The look output starts at 28% and reaches 1 + cameraBoost at full ramp; with boost 0
        // that is 0.28 up to 1.0.
        float rampMultiplier = (float) (0.28D + lookRamp * (0.72D + CONFIG.cameraBoost()));
        float targetLookX = shapedLookX * rampMultiplier;
        float targetLookY = shapedLookY * rampMultiplier;
        // Response is clamped to 0.05..0.95, so the smoothing rate runs from 6 to 24 per second.
        float response = (float) Mth.clamp(CONFIG.cameraResponse(), 0.05D, 0.95D);
        double responseRate = 5D + (response * 20D);
        smoothLookX = smoothTo(smoothLookX, targetLookX, dt, responseRate);
        smoothLookY = smoothTo(smoothLookY, targetLookY, dt, responseRate);

        double adsMultiplier = INPUTS.down(PadInput.LT) ? CONFIG.adsLookSensitivityMultiplier() : 1D;
        // Yaw uses scale 320 and pitch 270. With full stick, sensitivity 1 and dt 1/60, yaw is
        // 320/60, about 5.33 turn units per frame; invertY flips the sign of pitch.
        double yaw = smoothLookX * CONFIG.lookSensitivity() * adsMultiplier * dt * 320D;
        double pitch = smoothLookY * CONFIG.lookSensitivity() * adsMultiplier * dt * 270D * (CONFIG.invertY() ? -1D : 1D);
        AimAssistVector assist = computeAimAssist(mc, dt, yaw, pitch);
        yaw = assist.adjustedYaw();
        pitch = assist.adjustedPitch();
        // The recoil term is added after aim assist, so the slowdown never scales it; a positive
        // value moves the view downward.
        pitch += computeHiddenRecoilCompensation(player, dt);

        mc.player.turn(yaw, pitch);
        if (player != null) {
            // Stick Y is negative when pushed up, so it is negated to make forward positive;
            // likewise, pushing right gives a negative left impulse.
            player.input.forwardImpulse = -smoothMoveY;
            player.input.leftImpulse = -smoothMoveX;
            player.input.up = false;
            player.input.down = false;
            player.input.left = false;
            player.input.right = false;
        }

        if (player != null) {
            if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT)) {
                // D-pad left and right cycle the hotbar with wraparound, so going left from slot 0
                // lands on slot 8.
                player.getInventory().selected = Mth.positiveModulo(player.getInventory().selected - 1, 9);
            }
            if (PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT)) {
                player.getInventory().selected = Mth.positiveModulo(player.getInventory().selected + 1, 9);
            }
        }

        // downMap holds each action's state for this frame, and pressMap is true only on the frame
        // it turns on compared with PREV_ACTIVE, which then stores this frame's state.
        EnumMap<ControllerAction, Boolean> downMap = new EnumMap<>(ControllerAction.class);
        EnumMap<ControllerAction, Boolean> pressMap = new EnumMap<>(ControllerAction.class);
        for (ControllerAction action : ControllerAction.values()) {
            boolean down = resolveActionActive(CONFIG.actionBinding(action), nowNanos);
            boolean prev = PREV_ACTIVE.getOrDefault(action, false);
            downMap.put(action, down);
            pressMap.put(action, down && !prev);
            PREV_ACTIVE.put(action, down);
        }
        boolean vehicleMode = player.getVehicle() != null;
        // Holding an item from one of the listed weapon namespaces, while not riding, makes RT and
        // LT drive attack and use directly, whatever their configured bindings.
        boolean weaponMode = !vehicleMode && isTaczOrSuperbWeaponMode(player);
        if (weaponMode) {
            boolean attackDown = INPUTS.down(PadInput.RT);
            boolean useDown = INPUTS.down(PadInput.LT);
            boolean previousAttack = PREV_ACTIVE.getOrDefault(ControllerAction.ATTACK, false);
            boolean previousUse = PREV_ACTIVE.getOrDefault(ControllerAction.USE, false);
            downMap.put(ControllerAction.ATTACK, attackDown);
            downMap.put(ControllerAction.USE, useDown);
            pressMap.put(ControllerAction.ATTACK, attackDown && !previousAttack);
            pressMap.put(ControllerAction.USE, useDown && !previousUse);
            PREV_ACTIVE.put(ControllerAction.ATTACK, attackDown);
            PREV_ACTIVE.put(ControllerAction.USE, useDown);
        }
        // Toggles run after the weapon override, so the latches see the final press edges.
        applyToggleStates(downMap, pressMap);
        // In weapon mode, pressing A while sneaking releases sneak on this frame; only the jump
        // press entry is cleared, and keyJump below still follows downMap.
        if (weaponMode && PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_A)
                && (player.isShiftKeyDown() || downMap.getOrDefault(ControllerAction.SNEAK, false))) {
            downMap.put(ControllerAction.SNEAK, false);
            pressMap.put(ControllerAction.JUMP, false);
        }

        // The vanilla keys are set to the resolved state on every frame, so letting go of a
        // binding releases its key.
        mc.options.keyJump.setDown(downMap.getOrDefault(ControllerAction.JUMP, false));
        mc.options.keyShift.setDown(downMap.getOrDefault(ControllerAction.SNEAK, false));
        mc.options.keySprint.setDown(downMap.getOrDefault(ControllerAction.SPRINT, false));
        mc.options.keyAttack.setDown(downMap.getOrDefault(ControllerAction.ATTACK, false));
        mc.options.keyUse.setDown(downMap.getOrDefault(ControllerAction.USE, false));
        controllerStateApplied = true;

        // Vehicle actions run after the on-foot keys and overwrite attack, use, jump and sneak with
        // the vehicle bindings.
        if (vehicleMode) {
            applyVehicleActions(mc, nowNanos);
        } else {
            // On foot, movement goes through the input impulses, so forward/back keys stay released.
            mc.options.keyUp.setDown(false);
            mc.options.keyDown.setDown(false);
            // Clearing the vehicle history means a button already held when mounting counts as a
            // fresh press on the first vehicle frame.
            PREV_VEHICLE_ACTIVE.clear();
        }
        applyModActions(mc, nowNanos, weaponMode, vehicleMode);

        // Presses open screens from here, and on the next frame the screen branch of onRenderTick
        // releases gameplay keys.
        if (!vehicleMode && pressMap.getOrDefault(ControllerAction.INVENTORY, false) && mc.player != null) {
            mc.setScreen(new InventoryScreen(mc.player));
        }
        // A Start-bound pause opens on release instead (processOptionButton), so a hold never pauses.
        if (pressMap.getOrDefault(ControllerAction.PAUSE, false) && !isPauseBoundToOptionPress()) {
            mc.setScreen(new PauseScreen(true));
        }
        if (!vehicleMode && pressMap.getOrDefault(ControllerAction.SWAP_HANDS, false)) {
            // Swap and drop go through clickKey, so each press counts as one click and not a held
            // key.
            clickKey(mc.options.keySwapOffhand);
        }
        if (!vehicleMode && pressMap.getOrDefault(ControllerAction.DROP, false)) {
            clickKey(mc.options.keyDrop);
        }
    }

    /**
     * Maps a binding to active or not for this frame; a null binding or primary input is never
     * active.
     */
    private static boolean resolveActionActive(ActionBinding binding, long nowNanos) {
        if (binding == null || binding.primary() == null) {
            return false;
        }
        return switch (binding.mode()) {
            case PRESS -> INPUTS.down(binding.primary());
            // HOLD turns active once the input has been down for holdMs and stays active while it
            // is held; for example, with holdMs 300 it activates 300 ms after the press.
            case HOLD -> INPUTS.down(binding.primary()) && INPUTS.heldMs(binding.primary(), nowNanos) >= binding.holdMs();
            // DOUBLE_TAP is true only on the frame of the second press; the tracker records each
            // press it sees here, so when two bindings query the same input on the same frame,
            // only the first can return true.
            case DOUBLE_TAP -> INPUTS.doubleTap(binding.primary(), binding.doubleTapWindowMs(), nowNanos);
            // CHORD needs both inputs down at once, and a missing secondary makes it never active.
            case CHORD -> binding.secondary() != null
                    && INPUTS.down(binding.primary())
                    && INPUTS.down(binding.secondary());
        };
    }

    private static void clickKey(KeyMapping key) {
        // Registers one click through the input the mapping is currently bound to, so it follows
        // the user's rebinding.
        KeyMapping.click(key.getKey());
    }

    private static void applyVehicleActions(Minecraft mc, long nowNanos) {
        EnumMap<VehicleAction, Boolean> downMap = new EnumMap<>(VehicleAction.class);
        EnumMap<VehicleAction, Boolean> pressMap = new EnumMap<>(VehicleAction.class);
        // Edge detection works as on foot, but uses its own history map so on-foot and vehicle
        // presses do not mix.
        for (VehicleAction action : VehicleAction.values()) {
            boolean down = resolveActionActive(CONFIG.vehicleBinding(action), nowNanos);
            boolean prev = PREV_VEHICLE_ACTIVE.getOrDefault(action, false);
            downMap.put(action, down);
            pressMap.put(action, down && !prev);
            PREV_VEHICLE_ACTIVE.put(action, down);
        }

        // Throttle and brake drive the base forward/back keys.
        mc.options.keyUp.setDown(downMap.getOrDefault(VehicleAction.THROTTLE, false));
        mc.options.keyDown.setDown(downMap.getOrDefault(VehicleAction.BRAKE_REVERSE, false));
        mc.options.keyAttack.setDown(downMap.getOrDefault(VehicleAction.FIRE, false));
        mc.options.keyUse.setDown(downMap.getOrDefault(VehicleAction.AIM, false));
        mc.options.keyJump.setDown(downMap.getOrDefault(VehicleAction.HANDBRAKE_ASCEND, false));
        // Exit holds the sneak key, which the game reads as its dismount input.
        mc.options.keyShift.setDown(downMap.getOrDefault(VehicleAction.EXIT, false));

        // The vehicle inventory goes through a key click, so the game opens whatever the inventory
        // key opens while riding.
        if (pressMap.getOrDefault(VehicleAction.VEHICLE_INVENTORY, false)) {
            clickKey(mc.options.keyInventory);
        }
    }

    private static void applyModActions(Minecraft mc, long nowNanos, boolean weaponMode, boolean vehicleMode) {
        // With no mod bindings configured, any mod keys still held from earlier frames are
        // released and the mod history is cleared.
        if (CONFIG == null || CONFIG.modBindings().isEmpty()) {
            releaseModKeys();
            return;
        }

        Map<String, List<KeyMapping>> mappings = refreshResolvedModMappings(mc, nowNanos);
        Set<KeyMapping> touched = new HashSet<>();

        for (Map.Entry<String, ActionBinding> entry : CONFIG.modBindings().entrySet()) {
            // Config keys are normalized the same way as discovered mapping names, so spelling and
            // case differences still match.
            String configKey = normalizeModActionKey(entry.getKey());
            boolean down = resolveActionActive(entry.getValue(), nowNanos);
            // Weapon-only actions are forced off when not holding a weapon, and vehicle-only
            // actions when not riding, so their keys are released instead of held.
            if (isWeaponExclusiveAction(configKey) && !weaponMode) {
                down = false;
            }
            if (isVehicleExclusiveAction(configKey) && !vehicleMode) {
                down = false;
            }
            // History is stored before the target lookup, so a binding whose mod mapping appears
            // later does not fire a stale press edge.
            boolean previous = PREV_MOD_ACTIVE.getOrDefault(configKey, false);
            PREV_MOD_ACTIVE.put(configKey, down);

            List<KeyMapping> targets = resolveTargetsForConfigKey(mappings, configKey);
            if (targets == null || targets.isEmpty()) {
                continue;
            }
            // Each target is held for as long as the binding is active and gets one click on the
            // rising edge; if two entries resolve to the same mapping, the later one in iteration
            // order sets its held state.
            for (KeyMapping target : targets) {
                target.setDown(down);
                touched.add(target);
                if (down && !previous) {
                    clickKey(target);
                }
            }
        }

        // Mappings held last frame but not driven this frame are released, for example after a
        // binding is removed from the config.
        for (KeyMapping stale : ACTIVE_MOD_KEYS) {
            if (!touched.contains(stale)) {
                stale.setDown(false);
            }
        }
        ACTIVE_MOD_KEYS.clear();
        ACTIVE_MOD_KEYS.addAll(touched);
    }

    private static Map<String, List<KeyMapping>> refreshResolvedModMappings(Minecraft mc, long nowNanos) {
        // An empty cache is rebuilt on every call, so if discovery finds nothing, it is retried
        // each frame instead of once a second.
        if (nowNanos >= modMappingRefreshNanos || resolvedModMappings.isEmpty()) {
            Map<String, List<KeyMapping>> raw = ModBindingCatalog.discoverMappings(mc);
            Map<String, List<KeyMapping>> normalized = new HashMap<>();
            for (Map.Entry<String, List<KeyMapping>> e : raw.entrySet()) {
                normalized.put(normalizeModActionKey(e.getKey()), e.getValue());
            }
            resolvedModMappings = normalized;
            modMappingRefreshNanos = nowNanos + 1_000_000_000L;
        }
        return resolvedModMappings;
    }

    /**
     * Lowercases the mod id and uppercases the action, dropping everything that is not A-Z or 0-9;
     * for example, "MyMod:hold-zoom" becomes "mymod:HOLDZOOM". Without a usable separator, the
     * whole key is just lowercased, and null becomes an empty key.
     */
    private static String normalizeModActionKey(String key) {
        if (key == null) {
            return "";
        }
        int sep = key.indexOf(':');
        // A colon at the very start or end, or no colon at all, does not count as a mod:action
        // separator.
        if (sep <= 0 || sep >= key.length() - 1) {
            return key.toLowerCase(Locale.ROOT);
        }
        String modId = key.substring(0, sep).toLowerCase(Locale.ROOT);
        String action = key.substring(sep + 1)
                .toUpperCase(Locale.ROOT)
                .replaceAll("[^A-Z0-9]", "");
        return modId + ":" + action;
    }

    /**
     * Prefers an exact match, then tries the aliases in list order, and returns an empty list when
     * nothing matches.
     */
    private static List<KeyMapping> resolveTargetsForConfigKey(
            Map<String, List<KeyMapping>> mappings,
            String configKey) {
        List<KeyMapping> direct = mappings.get(configKey);
        if (direct != null && !direct.isEmpty()) {
            return direct;
        }

        for (String alias : modActionAliases(configKey)) {
            List<KeyMapping> aliased = mappings.get(alias);
            if (aliased != null && !aliased.isEmpty()) {
                return aliased;
            }
        }
        return List.of();
    }

    /**
     * Matches on the normalized action suffix, so any action ending in, for example, AIM maps to
     * that namespace's zoom mappings.
     */
    private static List<String> modActionAliases(String normalizedKey) {
        List<String> aliases = new ArrayList<>();
        if (normalizedKey.startsWith("superbwarfare:")) {
            if (normalizedKey.endsWith("AIM")) {
                aliases.add("superbwarfare:HOLDZOOM");
                aliases.add("superbwarfare:SWITCHZOOM");
            } else if (normalizedKey.endsWith("SHOOT")) {
                aliases.add("superbwarfare:FIRE");
            } else if (normalizedKey.endsWith("FIRESELECT")) {
                aliases.add("superbwarfare:FIREMODE");
                aliases.add("superbwarfare:CHANGEFIREMODEFORWARD");
                aliases.add("superbwarfare:CHANGEFIREMODEBACKWARD");
            } else if (normalizedKey.endsWith("ADS")) {
                aliases.add("superbwarfare:HOLDZOOM");
            }
        }
        if (normalizedKey.startsWith("lrtactical:")) {
            // ATTACK and NORMALATTACK point at each other, so a binding under either name can
            // still find the mod's mapping.
            if (normalizedKey.endsWith("ATTACK") && !normalizedKey.endsWith("NORMALATTACK")) {
                aliases.add("lrtactical:NORMALATTACK");
                aliases.add("lrtactical:SPATTACK");
            } else if (normalizedKey.endsWith("NORMALATTACK")) {
                aliases.add("lrtactical:ATTACK");
            }
        }
        return aliases;
    }

    /**
     * Some namespaces are weapon-only as a whole; for one namespace only the listed action
     * suffixes are.
     */
    private static boolean isWeaponExclusiveAction(String modActionKey) {
        if (modActionKey.startsWith("tacz:")) {
            return true;
        }
        if (modActionKey.startsWith("superbwarfare:")) {
            return modActionKey.endsWith("HOLDZOOM")
                    || modActionKey.endsWith("SWITCHZOOM")
                    || modActionKey.endsWith("FIRE")
                    || modActionKey.endsWith("RELOAD")
                    || modActionKey.endsWith("UNLOAD")
                    || modActionKey.endsWith("FIREMODE")
                    || modActionKey.endsWith("CHANGEFIREMODEFORWARD")
                    || modActionKey.endsWith("CHANGEFIREMODEBACKWARD")
                    || modActionKey.endsWith("CHANGEAMMOFORWARD")
                    || modActionKey.endsWith("CHANGEAMMOBACKWARD")
                    || modActionKey.endsWith("MELEE")
                    || modActionKey.endsWith("BREATH")
                    || modActionKey.endsWith("MARK")
                    || modActionKey.endsWith("INTERACT");
        }
        if (modActionKey.startsWith("hbm_m:")) {
            return true;
        }
        return modActionKey.startsWith("lrtactical:")
                || modActionKey.startsWith("lesraisinstacticalequipments:")
                || modActionKey.startsWith("lesraisinstacticalequipment:");
    }

    private static boolean isVehicleExclusiveAction(String modActionKey) {
        if (!modActionKey.startsWith("superbwarfare:")) {
            return false;
        }
        return modActionKey.endsWith("VEHICLESEEK")
                || modActionKey.endsWith("RELEASEDECOY")
                || modActionKey.endsWith("FREECAMERA")
                || modActionKey.endsWith("DISMOUNT");
    }

    /**
     * Either hand counts, so an off-hand weapon also turns on weapon mode.
     */
    private static boolean isTaczOrSuperbWeaponMode(LocalPlayer player) {
        return player != null
                && (isWeaponFromNamespace(player.getMainHandItem()) || isWeaponFromNamespace(player.getOffhandItem()));
    }

    private static boolean isWeaponFromNamespace(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Uses the item's registry namespace, so every item from these namespaces counts, not only
        // guns.
        String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
        return "tacz".equals(namespace)
                || "superbwarfare".equals(namespace)
                || "hbm_m".equals(namespace)
                || "lrtactical".equals(namespace)
                || "lesraisinstacticalequipments".equals(namespace)
                || "lesraisinstacticalequipment".equals(namespace);
    }

    /**
     * In menus only the right stick, A, B and the d-pad count as pad activity, and the stick must
     * pass its deadzone by 0.04.
     */
    private static boolean hasControllerUiSignal() {
        float lookAbsX = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X));
        float lookAbsY = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y));
        boolean movingRightStick = lookAbsX > CONFIG.lookDeadzone() + 0.04D || lookAbsY > CONFIG.lookDeadzone() + 0.04D;
        return movingRightStick
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_A)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_B)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT);
    }

    private static void applyToggleStates(
            EnumMap<ControllerAction, Boolean> downMap,
            EnumMap<ControllerAction, Boolean> pressMap) {
        if (CONFIG == null) {
            return;
        }

        // With toggle crouch, each sneak press flips the latch and the latch replaces the held
        // state; otherwise the latch mirrors the held state, so turning the option on starts from
        // the current state.
        if (CONFIG.toggleCrouch()) {
            if (pressMap.getOrDefault(ControllerAction.SNEAK, false)) {
                crouchToggleActive = !crouchToggleActive;
            }
            downMap.put(ControllerAction.SNEAK, crouchToggleActive);
        } else {
            crouchToggleActive = downMap.getOrDefault(ControllerAction.SNEAK, false);
        }

        // Each sprint press flips the latch, and any active sneak clears it. Sprint is only sent
        // while the smoothed stick points forward past 0.15 (smoothMoveY below -0.15), and the
        // latch survives stopping.
        if (CONFIG.toggleSprint()) {
            if (pressMap.getOrDefault(ControllerAction.SPRINT, false)) {
                sprintToggleActive = !sprintToggleActive;
            }
            if (downMap.getOrDefault(ControllerAction.SNEAK, false)) {
                sprintToggleActive = false;
            }
            boolean movingForward = smoothMoveY < -0.15F;
            downMap.put(ControllerAction.SPRINT, sprintToggleActive && movingForward);
        } else {
            sprintToggleActive = downMap.getOrDefault(ControllerAction.SPRINT, false);
        }
    }

    /**
     * Acts only on a consumed toggle click, ignoring clicks within 150 ms of the last accepted
     * one; switching to controller needs a connected pad, otherwise a message is shown.
     */
    private static void processInputModeSwitch(Minecraft mc, boolean keyboardToggleRequested, long nowNanos) {
        if (!keyboardToggleRequested) {
            return;
        }
        if (nowNanos - lastManualToggleNanos < 150_000_000L) {
            return;
        }
        lastManualToggleNanos = nowNanos;
        if (activeInputMode == InputMode.CONTROLLER) {
            setInputMode(mc, InputMode.KEYBOARD_MOUSE, true, true, nowNanos);
            return;
        }

        if (PAD.connected()) {
            setInputMode(mc, InputMode.CONTROLLER, true, true, nowNanos);
            return;
        }
        showModeMessage(mc, "controllerxd.status.input_mode_no_controller");
    }

    /**
     * Holding Start for MODE_SWITCH_HOLD_NS switches the mode once, since the switch resets the hold
     * state. A shorter press pauses on release, in game and in controller mode, when the pause
     * action is a plain press of Start.
     */
    private static void processOptionButton(Minecraft mc, Screen screen, long nowNanos) {
        boolean optionDown = PAD.buttonDown(GLFW.GLFW_GAMEPAD_BUTTON_START);
        // The hold is timed from the rising edge, and whether release should pause is fixed at
        // that moment from the pause binding.
        if (optionDown && !optionWasDown) {
            optionPressedAtNanos = nowNanos;
            optionShortPausePending = isPauseBoundToOptionPress();
        } else if (optionDown && optionPressedAtNanos >= 0L && nowNanos - optionPressedAtNanos >= MODE_SWITCH_HOLD_NS) {
            // The switch stops the timing and drops the pending pause (setInputMode).
            switchInputMode(mc, nowNanos);
        } else if (!optionDown && optionWasDown) {
            // A short press pauses only in game in controller mode; the pending flag and hold
            // timer are cleared on every release.
            if (optionShortPausePending && screen == null && activeInputMode == InputMode.CONTROLLER) {
                mc.setScreen(new PauseScreen(true));
            }
            optionShortPausePending = false;
            optionPressedAtNanos = -1L;
        }
        // Stored last so the next frame sees this frame's state as the previous one.
        optionWasDown = optionDown;
    }

    private static void switchInputMode(Minecraft mc, long nowNanos) {
        // Flips to the other mode; it runs from processOptionButton whatever the mode, so a long
        // Start press also switches from keyboard to controller.
        InputMode target = activeInputMode == InputMode.CONTROLLER
                ? InputMode.KEYBOARD_MOUSE
                : InputMode.CONTROLLER;
        setInputMode(mc, target, true, true, nowNanos);
    }

    private static void setInputMode(
            Minecraft mc,
            InputMode mode,
            boolean showOverlay,
            boolean manual,
            long nowNanos) {
        // A null or unchanged mode does nothing, so auto-detection can pass null or the current
        // mode without restarting the cooldown.
        if (mode == null || activeInputMode == mode) {
            return;
        }

        activeInputMode = mode;
        // Keys are released on every real switch, so neither device leaves the other with held
        // keys.
        releaseGameplayKeys(mc);
        optionShortPausePending = false;
        optionPressedAtNanos = -1L;
        optionHoldConsumed = false;
        // A manual switch blocks auto-detection for 900 ms, and an auto switch starts the 220 ms
        // cooldown; neither one touches the other's timer.
        if (manual) {
            modeSwitchLockUntilNanos = nowNanos + MANUAL_SWITCH_LOCK_NS;
        } else {
            lastAutoSwitchNanos = nowNanos;
        }

        if (!showOverlay) {
            return;
        }
        showModeMessage(mc, mode == InputMode.CONTROLLER
                ? "controllerxd.status.input_mode_controller"
                : "controllerxd.status.input_mode_keyboard");
    }

    /**
     * Both the manual lock and the auto cooldown must have passed.
     */
    private static boolean canAutoSwitch(long nowNanos) {
        return nowNanos >= modeSwitchLockUntilNanos && nowNanos - lastAutoSwitchNanos >= AUTO_SWITCH_COOLDOWN_NS;
    }

    /**
     * Returns null when both devices show activity or neither does, so mixed input keeps the
     * current mode.
     */
    private static InputMode detectAutomaticGameplayMode(Minecraft mc) {
        boolean controllerSignal = detectControllerGameplaySignal();
        boolean keyboardMouseSignal = detectKeyboardMouseGameplaySignal(mc);
        if (controllerSignal == keyboardMouseSignal) {
            return null;
        }
        return controllerSignal ? InputMode.CONTROLLER : InputMode.KEYBOARD_MOUSE;
    }

    /**
     * Shows the translated text in the action-bar overlay when the GUI exists.
     */
    private static void showModeMessage(Minecraft mc, String key) {
        if (mc == null || mc.gui == null) {
            return;
        }
        mc.gui.setOverlayMessage(Component.translatable(key), false);
    }

    /**
     * True only when pause is a plain PRESS binding on Start; HOLD, double-tap, chord or another
     * button leave pause to the normal action path.
     */
    private static boolean isPauseBoundToOptionPress() {
        if (CONFIG == null) {
            return false;
        }
        ActionBinding pause = CONFIG.actionBinding(ControllerAction.PAUSE);
        return pause != null
                && pause.mode() == ActivationMode.PRESS
                && pause.primary() == PadInput.START;
    }

    private static boolean detectControllerGameplaySignal() {
        if (CONFIG == null) {
            return false;
        }
        float moveX = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X));
        float moveY = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y));
        float lookX = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X));
        float lookY = Math.abs(PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y));
        float leftTrigger = PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER);
        float rightTrigger = PAD.axisRaw(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER);
        // Sticks must pass their deadzones by 0.06 and triggers must pass the trigger threshold by
        // 0.05, so resting drift does not take the mode away from the keyboard.
        boolean movingStick = moveX > CONFIG.moveDeadzone() + 0.06F
                || moveY > CONFIG.moveDeadzone() + 0.06F
                || lookX > CONFIG.lookDeadzone() + 0.06F
                || lookY > CONFIG.lookDeadzone() + 0.06F;
        boolean triggerPressed = leftTrigger >= CONFIG.triggerThreshold() + 0.05F
                || rightTrigger >= CONFIG.triggerThreshold() + 0.05F;
        return movingStick
                || triggerPressed
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_A)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_B)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_X)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_Y)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_LEFT_THUMB)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_START)
                || PAD.justPressed(GLFW.GLFW_GAMEPAD_BUTTON_BACK);
    }

    /**
     * Reads physical keys and mouse buttons straight from the window, so key rebinding does not
     * change what counts as keyboard activity.
     */
    private static boolean detectKeyboardMouseGameplaySignal(Minecraft mc) {
        if (mc == null || mc.getWindow() == null) {
            return false;
        }
        long window = mc.getWindow().getWindow();
        return isPhysicalKeyDown(window, GLFW.GLFW_KEY_W)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_A)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_S)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_D)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_SPACE)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_RIGHT_CONTROL)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_E)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_Q)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_R)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_F)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_1)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_2)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_3)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_4)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_5)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_6)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_7)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_8)
                || isPhysicalKeyDown(window, GLFW.GLFW_KEY_9)
                || GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_1) == GLFW.GLFW_PRESS
                || GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_2) == GLFW.GLFW_PRESS
                || GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_3) == GLFW.GLFW_PRESS;
    }

    private static boolean isPhysicalKeyDown(long window, int glfwKey) {
        return GLFW.glfwGetKey(window, glfwKey) == GLFW.GLFW_PRESS;
    }

    /**
     * With no screen open, a cursor this class hid goes back to GLFW's disabled mode, the captured
     * mouse of gameplay. With a screen open, the mode changes only when the requested state
     * differs from the last one set.
     */
    private static void setMenuCursorHidden(Minecraft mc, boolean hidden) {
        if (mc == null || mc.getWindow() == null) {
            return;
        }
        long window = mc.getWindow().getWindow();
        if (mc.screen == null) {
            if (uiCursorHidden) {
                GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            }
            uiCursorHidden = false;
            return;
        }
        if (uiCursorHidden == hidden) {
            return;
        }
        GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, hidden ? GLFW.GLFW_CURSOR_HIDDEN : GLFW.GLFW_CURSOR_NORMAL);
        uiCursorHidden = hidden;
    }

    /**
     * Releases every mod key this class holds and forgets the mod history, so the next active
     * binding counts as a fresh press.
     */
    private static void releaseModKeys() {
        for (KeyMapping key : ACTIVE_MOD_KEYS) {
            key.setDown(false);
        }
        ACTIVE_MOD_KEYS.clear();
        PREV_MOD_ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null || !PAD.connected() || activeInputMode != InputMode.CONTROLLER) {
            return;
        }
        event.getInput().forwardImpulse = -smoothMoveY;
        event.getInput().leftImpulse = -smoothMoveX;
        event.getInput().up = false;
        event.getInput().down = false;
        event.getInput().left = false;
        event.getInput().right = false;
    }

    /**
     * Returns early when nothing was applied, so calling it every frame in a menu or in keyboard
     * mode costs almost nothing.
     */
    private static void releaseGameplayKeys(Minecraft mc) {
        if (!controllerStateApplied && ACTIVE_MOD_KEYS.isEmpty() && PREV_ACTIVE.isEmpty() && PREV_VEHICLE_ACTIVE.isEmpty()) {
            return;
        }
        mc.options.keyUp.setDown(false);
        mc.options.keyDown.setDown(false);
        mc.options.keyJump.setDown(false);
        mc.options.keyShift.setDown(false);
        mc.options.keySprint.setDown(false);
        mc.options.keyAttack.setDown(false);
        mc.options.keyUse.setDown(false);
        // Smoothing and the look ramp reset to zero, so pad movement eases in again from rest
        // after a menu or mode switch.
        smoothMoveX = 0F;
        smoothMoveY = 0F;
        smoothLookX = 0F;
        smoothLookY = 0F;
        lookRamp = 0F;
        PREV_ACTIVE.clear();
        PREV_VEHICLE_ACTIVE.clear();
        releaseModKeys();
        controllerStateApplied = false;
        if (mc.player != null) {
            mc.player.input.forwardImpulse = 0F;
            mc.player.input.leftImpulse = 0F;
        }
    }

    /**
     * Scales the stick vector's length and keeps its direction. With deadzone 0.1, exponent 1.6
     * and no anti-deadzone, (0.55, 0) normalizes to 0.45/0.9 = 0.5, curves to about 0.33 and comes
     * out as (0.33, 0). Vectors longer than 1 come out with length 1.
     */
    private static StickVector applyRadialCurve(float x, float y, double deadzone, double antiDeadzone, double exponent) {
        float magnitude = Mth.sqrt(x * x + y * y);
        if (magnitude <= deadzone) {
            return StickVector.ZERO;
        }
        float normalized = (float) ((magnitude - deadzone) / (1.0D - deadzone));
        normalized = Mth.clamp(normalized, 0F, 1F);
        // The exponent is clamped to 1..3.2, so the curve never makes small deflections stronger
        // than linear.
        float curved = (float) Math.pow(normalized, Mth.clamp(exponent, 1.0D, 3.2D));
        // The anti-deadzone lifts the smallest deflection past the deadzone to that value, and
        // full deflection still maps to 1.
        float lifted = (float) (antiDeadzone + (1.0D - antiDeadzone) * curved);
        float outMagnitude = Mth.clamp(lifted, 0F, 1F);
        float scale = outMagnitude / magnitude;
        return new StickVector(x * scale, y * scale);
    }

    /**
     * Frame-rate independent easing: alpha = 1 - exp(-rate * dt). At rate 15 and dt 1/60, alpha is
     * about 0.22; at 30 fps it is about 0.39, so the same time gives the same progress.
     */
    private static float smoothTo(float current, float target, double dt, double rate) {
        double alpha = 1.0D - Math.exp(-rate * dt);
        return (float) (current + (target - current) * alpha);
    }

    /**
     * Only while RT is down and the item, main hand or else off hand when the main hand is empty,
     * is a matching weapon; the offset per second is 2.6 + 0.45 * level, so level 5 gives 4.85,
     * about 0.081 per frame at 60 fps.
     */
    private static double computeHiddenRecoilCompensation(LocalPlayer player, double dt) {
        if (player == null || !INPUTS.down(PadInput.RT)) {
            return 0D;
        }
        ItemStack active = player.getMainHandItem();
        if (active == null || active.isEmpty()) {
            active = player.getOffhandItem();
        }
        if (!isHighRecoilWeapon(active)) {
            return 0D;
        }
        double assistBase = 2.6D + effectiveAimAssistLevel() * 0.45D;
        return assistBase * dt;
    }

    /**
     * Limited to four namespaces; the item path is matched by substring against the listed
     * fragments.
     */
    private static boolean isHighRecoilWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) {
            return false;
        }
        String namespace = itemId.getNamespace();
        if (!"tacz".equals(namespace)
                && !"superbwarfare".equals(namespace)
                && !"hbm_m".equals(namespace)
                && !"lrtactical".equals(namespace)) {
            return false;
        }
        String path = itemId.getPath().toLowerCase(Locale.ROOT);
        return path.contains("sniper")
                || path.contains("mg")
                || path.contains("shotgun")
                || path.contains("launcher")
                || path.contains("cannon")
                || path.contains("rail")
                || path.contains("50")
                || path.contains("he")
                || path.contains("rifle");
    }

    /**
     * Slows the player's input and nudges it toward the target under the crosshair. At level 5,
     * strength is 0.5 and assistScale is 0.17; with lock 0.6 the input is scaled by 0.898, and yaw
     * correction is capped at 18 per second, 0.3 per frame at 60 fps.
     */
    private static AimAssistVector computeAimAssist(Minecraft mc, double dt, double yawInput, double pitchInput) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return new AimAssistVector(yawInput, pitchInput);
        }
        int level = effectiveAimAssistLevel();
        double strength = level / 10D;
        if (strength <= 0D) {
            return new AimAssistVector(yawInput, pitchInput);
        }

        TargetAssist target = findDirectCrosshairTarget(mc, player, strength);
        if (target == null) {
            return new AimAssistVector(yawInput, pitchInput);
        }

        // Right after the player has hurt this target, the scale and the caps grow fivefold, so
        // the slowdown can reach its 0.05 floor.
        double assistMultiplier = isDamageBoostActive(player, target.entity()) ? 5D : 1D;
        double assistScale = (0.08D + strength * 0.18D) * assistMultiplier;
        double slowdown = Mth.clamp(1D - (target.lockWeight() * assistScale), 0.05D, 1D);

        double adjustedYaw = yawInput * slowdown;
        double adjustedPitch = pitchInput * slowdown;
        double maxYawAssistPerSec = (8D + strength * 20D) * assistMultiplier;
        double maxPitchAssistPerSec = (6D + strength * 16D) * assistMultiplier;
        double yawCorrection = Mth.clamp(target.deltaYaw() * assistScale * target.lockWeight(),
                -maxYawAssistPerSec * dt,
                maxYawAssistPerSec * dt);
        double pitchCorrection = Mth.clamp(target.deltaPitch() * assistScale * target.lockWeight(),
                -maxPitchAssistPerSec * dt,
                maxPitchAssistPerSec * dt);
        return new AimAssistVector(adjustedYaw + yawCorrection, adjustedPitch + pitchCorrection);
    }

    /**
     * Uses only the entity already under the crosshair, so assist never picks a target off-screen
     * or behind a wall; it must be alive, pickable, not a spectator and in line of sight.
     */
    private static TargetAssist findDirectCrosshairTarget(Minecraft mc, LocalPlayer player, double strength) {
        HitResult hitResult = mc.hitResult;
        if (!(hitResult instanceof EntityHitResult entityHitResult)) {
            return null;
        }

        Entity entity = entityHitResult.getEntity();
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || !living.isPickable() || living.isSpectator()) {
            return null;
        }
        if (!player.hasLineOfSight(living)) {
            return null;
        }

        // Reach and angle windows grow with strength; at strength 0.5 they are 24 blocks, 12
        // degrees of yaw and 10 degrees of pitch.
        double range = 20D + strength * 8D;
        double fovYaw = 7D + strength * 10D;
        double fovPitch = 6D + strength * 8D;

        Vec3 eye = player.getEyePosition();
        // Aims a quarter of the entity's height above its box centre.
        Vec3 target = living.getBoundingBox().getCenter().add(0D, living.getBbHeight() * 0.25D, 0D);
        Vec3 to = target.subtract(eye);
        double dist = to.length();
        if (dist < 0.001D || dist > range) {
            return null;
        }

        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        // atan2 gives the angle from +X, and subtracting 90 converts it to the game's yaw, where 0
        // faces +Z; the yaw difference is wrapped to within 180 degrees, so turning the short way
        // round is used.
        double targetYaw = Mth.wrapDegrees((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90D));
        double targetPitch = -Math.toDegrees(Math.atan2(to.y, flat));
        double deltaYaw = Mth.wrapDegrees((float) (targetYaw - player.getYRot()));
        double deltaPitch = targetPitch - player.getXRot();
        double absYaw = Math.abs(deltaYaw);
        double absPitch = Math.abs(deltaPitch);
        if (absYaw > fovYaw || absPitch > fovPitch) {
            return null;
        }

        double score = absYaw * 1.2D + absPitch * 1.0D + dist * 0.2D;
        // Lock falls as angle and distance grow. At strength 0.5 the divisor is 15.6 + 10 + 4.8 =
        // 30.4; with 2 degrees of yaw, 1 of pitch and 10 blocks, the score is 5.4 and the lock is
        // about 0.82.
        double lock = 1D - Mth.clamp(score / (fovYaw * 1.3D + fovPitch + range * 0.2D), 0D, 1D);
        return new TargetAssist(living, deltaYaw, deltaPitch, lock);
    }

    /**
     * True only while the target still shows its hurt animation and was the last mob this player
     * hurt.
     */
    private static boolean isDamageBoostActive(LocalPlayer player, LivingEntity target) {
        if (player == null || target == null) {
            return false;
        }
        if (target.hurtTime <= 0) {
            return false;
        }
        return player.getLastHurtMob() == target;
    }

    /**
     * A server policy overrides the client setting, which is clamped to 1..10, and the level is 5
     * when no config is loaded.
     */
    private static int effectiveAimAssistLevel() {
        if (serverEnforcedAimAssist) {
            return serverAimAssistLevel;
        }
        return CONFIG == null ? 5 : Mth.clamp(CONFIG.aimAssistLevel(), 1, 10);
    }

    /**
     * Centres the cursor only the first time; afterwards the position carries across screens, and
     * handleAnyScreen's clamp pulls it inside a smaller screen on the next frame A is not held.
     */
    private static void ensureVirtualMouse(Screen screen) {
        if (virtualMouseX < 0D || virtualMouseY < 0D) {
            virtualMouseX = screen.width * 0.5D;
            virtualMouseY = screen.height * 0.5D;
        }
    }

    /**
     * Arrays are sized to GLFW's gamepad layout of 15 buttons and 6 axes, and each poll shifts
     * current values into the previous arrays before reading new ones.
     */
    private static final class ControllerPadState {
        private final boolean[] buttons = new boolean[15];
        private final boolean[] previousButtons = new boolean[15];
        private final float[] axes = new float[6];
        private final float[] previousAxes = new float[6];
        private boolean connected;

        /**
         * Takes the first joystick id that has a gamepad mapping and returns state; other pads are
         * ignored.
         */
        boolean pollFirstAvailable() {
            for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
                GLFWGamepadState state = GLFWGamepadState.create();
                if (GLFW.glfwJoystickIsGamepad(jid) && GLFW.glfwGetGamepadState(jid, state)) {
                    for (int i = 0; i < buttons.length; i++) {
                        previousButtons[i] = buttons[i];
                        buttons[i] = state.buttons(i) == GLFW.GLFW_PRESS;
                    }
                    for (int i = 0; i < axes.length; i++) {
                        previousAxes[i] = axes[i];
                        axes[i] = state.axes(i);
                    }
                    connected = true;
                    return true;
                }
            }
            // With no pad, the current values are zeroed after the shift, so buttons held at
            // disconnect read as just released for one poll.
            connected = false;
            for (int i = 0; i < buttons.length; i++) {
                previousButtons[i] = buttons[i];
                buttons[i] = false;
            }
            for (int i = 0; i < axes.length; i++) {
                previousAxes[i] = axes[i];
                axes[i] = 0F;
            }
            return false;
        }

        boolean connected() {
            return connected;
        }

        /**
         * Out-of-range ids read as not pressed, released or held.
         */
        boolean justPressed(int buttonId) {
            return buttonId >= 0 && buttonId < buttons.length && buttons[buttonId] && !previousButtons[buttonId];
        }

        boolean justReleased(int buttonId) {
            return buttonId >= 0 && buttonId < buttons.length && !buttons[buttonId] && previousButtons[buttonId];
        }

        boolean buttonDown(int buttonId) {
            return buttonId >= 0 && buttonId < buttons.length && buttons[buttonId];
        }

        float axisWithDeadzone(int axisId, double deadzone) {
            if (axisId < 0 || axisId >= axes.length) {
                return 0F;
            }
            float raw = axes[axisId];
            return Math.abs(raw) < deadzone ? 0F : raw;
        }

        float axisRaw(int axisId) {
            return axisId >= 0 && axisId < axes.length ? axes[axisId] : 0F;
        }

        /**
         * Copies every array, so later polls never change a snapshot already handed out.
         */
        PadStateSnapshot snapshot() {
            return new PadStateSnapshot(
                    buttons.clone(),
                    previousButtons.clone(),
                    axes.clone(),
                    previousAxes.clone());
        }
    }

    /**
     * Built only by ControllerPadState.snapshot; accessors return false or 0 for out-of-range ids.
     */
    public static final class PadStateSnapshot {
        private final boolean[] currentButtons;
        private final boolean[] previousButtons;
        private final float[] currentAxes;
        private final float[] previousAxes;

        private PadStateSnapshot(
                boolean[] currentButtons,
                boolean[] previousButtons,
                float[] currentAxes,
                float[] previousAxes) {
            this.currentButtons = currentButtons;
            this.previousButtons = previousButtons;
            this.currentAxes = currentAxes;
            this.previousAxes = previousAxes;
        }

        public boolean buttonDown(int id) {
            return id >= 0 && id < currentButtons.length && currentButtons[id];
        }

        public boolean justPressed(int id) {
            return id >= 0 && id < currentButtons.length && currentButtons[id] && !previousButtons[id];
        }

        public boolean previousButtonDown(int id) {
            return id >= 0 && id < previousButtons.length && previousButtons[id];
        }

        public float axisRaw(int id) {
            return id >= 0 && id < currentAxes.length ? currentAxes[id] : 0F;
        }

        public float previousAxisRaw(int id) {
            return id >= 0 && id < previousAxes.length ? previousAxes[id] : 0F;
        }
    }

    /**
     * Arrays are indexed by PadInput ordinal, so they always match the enum's size.
     */
    private static final class InputRuntimeTracker {
        private final boolean[] down = new boolean[PadInput.values().length];
        private final boolean[] justPressed = new boolean[PadInput.values().length];
        private final long[] downSinceNanos = new long[PadInput.values().length];
        private final long[] lastPressNanos = new long[PadInput.values().length];

        /**
         * Every input, button or axis, is judged by one trigger threshold; axis values first go
         * through the optional trigger curve.
         */
        void update(PadStateSnapshot pad, ControllerClientConfig config) {
            long now = System.nanoTime();
            for (PadInput input : PadInput.values()) {
                int i = input.ordinal();
                boolean wasDown = down[i];
                float current = input.analogValue(pad);
                float previous = input.previousAnalogValue(pad);
                if (input.isAxis()) {
                    current = applyTriggerCurve(current, config);
                    previous = applyTriggerCurve(previous, config);
                }
                boolean isDown = current >= (float) config.triggerThreshold();
                down[i] = isDown;
                // A press also counts when the previous analog value was below the threshold, even
                // if the tracker already saw the input down.
                justPressed[i] = isDown && (!wasDown || previous < (float) config.triggerThreshold());
                // Hold timing starts only on a real down edge and resets to 0 on release, so 0
                // means not held.
                if (justPressed[i] && !wasDown) {
                    downSinceNanos[i] = now;
                }
                if (!isDown) {
                    downSinceNanos[i] = 0L;
                }
            }
        }

        boolean down(PadInput input) {
            return down[input.ordinal()];
        }

        /**
         * Milliseconds since the down edge, or 0 when the input is not held; for example, pressed
         * 350 ms ago gives 350.
         */
        long heldMs(PadInput input, long nowNanos) {
            long start = downSinceNanos[input.ordinal()];
            if (start == 0L || !down(input)) {
                return 0L;
            }
            return (nowNanos - start) / 1_000_000L;
        }

        /**
         * True on a press frame whose previous recorded press lies within windowMs; for example,
         * with a 250 ms window, taps 180 ms apart return true on the second. The first recorded
         * press never counts, since previous is still 0.
         */
        boolean doubleTap(PadInput input, int windowMs, long nowNanos) {
            int i = input.ordinal();
            if (!justPressed[i]) {
                return false;
            }
            long previous = lastPressNanos[i];
            long deltaMs = (nowNanos - previous) / 1_000_000L;
            lastPressNanos[i] = nowNanos;
            return previous > 0L && deltaMs > 0L && deltaMs <= windowMs;
        }

        /**
         * Clamps to 0..1 and, when the progressive curve is on, raises the value to the configured
         * power; with power 2 a half pull reads 0.25, so it stays below a threshold of 0.3.
         */
        private static float applyTriggerCurve(float value, ControllerClientConfig config) {
            float clamped = Mth.clamp(value, 0F, 1F);
            if (config == null || !config.progressiveButtonCurve()) {
                return clamped;
            }
            return (float) Math.pow(clamped, config.buttonCurveStrength());
        }
    }

    /**
     * Stick output after deadzone and curve shaping; ZERO is returned inside the deadzone.
     */
    private record StickVector(float x, float y) {
        private static final StickVector ZERO = new StickVector(0F, 0F);
    }

    /**
     * Angles to the aim point in degrees, with lockWeight in 0..1 rising as the target gets nearer
     * the crosshair and closer.
     */
    private record TargetAssist(
            LivingEntity entity,
            double deltaYaw,
            double deltaPitch,
            double lockWeight) {
    }

    /**
     * Yaw and pitch turn input after aim assist, passed on to the player's turn.
     */
    private record AimAssistVector(
            double adjustedYaw,
            double adjustedPitch) {
    }
}
