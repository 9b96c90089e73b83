/*
 * Plays the mod in game through a Session, then checks movement impulses, rotation, hotbar slot,
 * held keys and pending clicks after scripted pad input. boot writes the config to the temporary
 * directory before the session starts, registers two other mods' mappings and switches with F7.
 * Every test shares that session. neutral() closes any screen and resets the pad, held items,
 * riding, target and pending clicks first, but it does not touch the input mode. Tests that leave
 * controller mode therefore switch back with F7 before they end.
 */
package org.example.controllerxd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import standin.Session;

class GameplayTest {
    @TempDir
    static Path gameDir;
    static Session session;

    /** Local aim assist 1, sprint toggle on, Use on a 250 ms hold, Swap hands a double tap of Back,
     *  Drop the chord LB+X; lrtactical offers only a plain attack mapping, reached by alias. */
    @BeforeAll
    static void boot() throws Exception {
        // Saved before the Session is created, so the game starts with these settings already on
        // disk.
        ControllerClientConfig config = new ControllerClientConfig();
        config.setAimAssistLevel(1);
        config.setToggleSprint(true);
        config.actionBinding(ControllerAction.USE).setMode(ActivationMode.HOLD);
        config.actionBinding(ControllerAction.USE).setHoldMs(250);
        config.setBinding(ControllerAction.SWAP_HANDS, PadInput.BACK);
        config.actionBinding(ControllerAction.SWAP_HANDS).setMode(ActivationMode.DOUBLE_TAP);
        config.actionBinding(ControllerAction.SWAP_HANDS).setDoubleTapWindowMs(300);
        config.setBinding(ControllerAction.DROP, PadInput.LB);
        config.actionBinding(ControllerAction.DROP).setMode(ActivationMode.CHORD);
        config.actionBinding(ControllerAction.DROP).setSecondary(PadInput.X);
        ControllerConfigStore.save(gameDir, config);
        session = new Session(gameDir);
        // J and K give the dash and lrtactical mappings keyboard keys so they exist for the mod
        // bindings test. Tests start in controller mode, which the first F7 in the toggle test
        // turns to keyboard and mouse.
        session.run("login Alex owner", "keymapping key.dash.dash J", "keymapping key.lrtactical.attack K",
                "pad on", "key F7", "frame");
    }

    /** In game, pad neutral, nothing held or targeted, no pending clicks. */
    @BeforeEach
    void neutral() {
        Minecraft mc = session.launcher().minecraft();
        mc.setScreen(null);
        session.run("pad on", "hold none", "hold none offhand", "ride off", "target none", "frame 2");
        // Empties each mapping's queue so a click left by an earlier test cannot appear in
        // clicks().
        for (KeyMapping mapping : mc.options.f_92059_) {
            while (mapping.m_90859_()) {
                // drain the pending clicks
            }
        }
    }

    private LocalPlayer player() {
        return session.launcher().minecraft().player;
    }

    /**
     * Runs a fresh state command and returns the whole line that starts with prefix, prefix
     * included. That is why assertions compare full lines such as overlay: Input: controller.
     */
    private String state(String prefix) {
        return session.line(session.run("state"), prefix);
    }

    /**
     * A plain substring check, so a key counts as down if its name appears anywhere on the line.
     */
    private boolean down(String key) {
        return state("keys down:").contains(key);
    }

    private String clicks() {
        return state("pending clicks:");
    }

    @Test
    void f7TogglesTheInputModeInGameAndInMenus() {
        session.run("key F7", "frame");
        assertEquals("overlay: Input: keyboard and mouse", state("overlay:"));
        // The pause menu is open for this switch, so F7 also works in menus. The wait 200
        // separates it from the previous switch, as before every repeated F7 in these tests.
        session.run("wait 200", "open pause", "key F7", "frame");
        assertEquals("overlay: Input: controller", state("overlay:"));
        // With the pad off, F7 switches nothing and only reports that no controller is connected.
        session.run("pad off", "key F7", "frame");
        assertEquals("overlay: No controller connected", state("overlay:"));
        session.run("pad on", "wait 200", "key F7", "frame");
        assertEquals("overlay: Input: controller", state("overlay:"));
    }

    @Test
    void sticksMoveAndTurnAndTheDpadWrapsTheHotbar() {
        session.run("axis LEFT_Y -1", "frame 30");
        assertEquals(1.0, player().input.forwardImpulse, 0.02);
        session.run("axis LEFT_Y 0", "frame 30");
        assertEquals(0.0, player().input.forwardImpulse, 0.02);

        float yaw = player().getYRot();
        float pitch = player().getXRot();
        // Turning right raises yaw and looking up lowers pitch. Yaw must rise by more than 5
        // degrees and pitch fall by more than 1.
        session.run("axis RIGHT_X 0.8", "axis RIGHT_Y -0.5", "frame 20", "axis RIGHT_X 0", "axis RIGHT_Y 0", "frame 20");
        assertTrue(player().getYRot() > yaw + 5, "turned right");
        assertTrue(player().getXRot() < pitch - 1, "looked up");

        int slot = player().getInventory().selected;
        session.run("press DPAD_LEFT", "frame", "release DPAD_LEFT", "frame");
        // The hotbar has 9 slots, and floorMod wraps left from slot 0 to 8. Slot 8 is then set
        // directly to check the right wrap to 0 and the left wrap back.
        assertEquals(Math.floorMod(slot - 1, 9), player().getInventory().selected);
        player().getInventory().selected = 8;
        session.run("press DPAD_RIGHT", "frame", "release DPAD_RIGHT", "frame");
        assertEquals(0, player().getInventory().selected);
        session.run("press DPAD_LEFT", "frame", "release DPAD_LEFT", "frame");
        assertEquals(8, player().getInventory().selected);
    }

    @Test
    void theRadialDeadzoneKeepsDirectionAndCurvesLength() {
        // 0.14 lies inside the 0.15 deadzone, so there is no sideways impulse.
        session.run("axis LEFT_X 0.14", "frame 40");
        assertEquals(0.0, player().input.leftImpulse, 1e-6);
        session.run("axis LEFT_X 0.5", "frame 50");
        // Past the deadzone the length is rescaled over the remaining 0.85 and raised to 1.45. For
        // 0.5 that is (0.35/0.85)^1.45, about 0.276, and a positive X stick gives a negative
        // leftImpulse.
        double expected = Math.pow((0.5 - 0.15) / 0.85, 1.45);
        assertEquals(-expected, player().input.leftImpulse, 0.01);
        // (0.3, -0.4) also has length 0.5, so the same 0.276 is split by direction: 0.6 of it
        // sideways, about -0.166, and 0.8 forward, about 0.221.
        session.run("axis LEFT_X 0.3", "axis LEFT_Y -0.4", "frame 50");
        assertEquals(-expected * 0.6, player().input.leftImpulse, 0.01);
        assertEquals(expected * 0.8, player().input.forwardImpulse, 0.01);
    }

    @Test
    void activationModesHoldDoubleTapAndChord() {
        session.run("press A", "frame");
        assertTrue(down("key.jump"));
        session.run("release A", "frame");
        assertFalse(down("key.jump"));

        // Use needs a 250 ms hold, so three frames are not enough and a 300 ms wait is.
        session.run("axis LT 1", "frame 3");
        assertFalse(down("key.use"), "hold not reached");
        session.run("wait 300");
        assertTrue(down("key.use"), "hold reached");
        session.run("axis LT 0", "frame");

        // Swap hands clicks once, and only on the second tap of Back within 300 ms. A tap after a
        // 400 ms wait starts over and leaves the count at one.
        session.run("press BACK", "frame", "release BACK", "frame");
        assertFalse(clicks().contains("key.swapOffhand"));
        session.run("press BACK", "frame", "release BACK", "frame");
        assertTrue(clicks().contains("key.swapOffhand x1"));
        session.run("wait 400", "press BACK", "frame", "release BACK", "frame");
        assertTrue(clicks().contains("key.swapOffhand x1"), "a tap outside the window is not a double tap");

        // Drop is the chord LB+X. X alone clicks nothing, and X pressed while LB is held clicks
        // once.
        session.run("press X", "frame", "release X", "frame");
        assertFalse(clicks().contains("key.drop"));
        session.run("press LB", "frame", "press X", "frame", "release X", "release LB", "frame");
        assertTrue(clicks().contains("key.drop x1"));
    }

    @Test
    void crouchAndSprintToggle() {
        // The starting sneak state is read, not assumed, and two B taps must bring it back.
        boolean sneaking = down("key.sneak");
        session.run("press B", "frame", "release B", "frame");
        assertEquals(!sneaking, down("key.sneak"));
        session.run("press B", "frame", "release B", "frame");
        assertEquals(sneaking, down("key.sneak"));
        // If sneaking started on, one more tap turns it off so the sprint part begins standing.
        if (sneaking) {
            session.run("press B", "frame", "release B", "frame");
        }

        session.run("axis LEFT_Y -1", "frame 10", "press LS", "frame", "release LS", "frame");
        assertTrue(down("key.sprint"));
        // Sprint is released when forward movement stops, but the toggle stays. Moving forward
        // again sprints without another LS press.
        session.run("axis LEFT_Y 0", "frame 30");
        assertFalse(down("key.sprint"), "only while moving forward");
        session.run("axis LEFT_Y -1", "frame 20");
        assertTrue(down("key.sprint"));
        // Toggling crouch on and off ends the sprint toggle.
        session.run("press B", "frame", "release B", "frame", "press B", "frame", "release B", "frame");
        assertFalse(down("key.sprint"), "sneaking cancels the sprint toggle");
        session.run("axis LEFT_Y 0", "frame");
    }

    @Test
    void weaponModeTakesTheTriggersAndCompensatesRecoil() {
        // Holding a tacz weapon selects weapon mode. There LT presses Use at once, although boot
        // gave Use a 250 ms hold.
        session.run("hold tacz:sniper_rifle", "axis LT 1", "frame");
        assertTrue(down("key.use"), "LT is Use at once in weapon mode");
        session.run("axis LT 0", "frame");
        float pitch = player().getXRot();
        // Twenty frames of firing the sniper rifle must raise pitch by more than 0.1, which lowers
        // the view.
        session.run("axis RT 1", "frame 20");
        assertTrue(down("key.attack"));
        assertTrue(player().getXRot() > pitch + 0.1, "recoil compensation lowers the view");

        // With the pistol, pitch must stay within 0.01, so this compensation shows for the sniper
        // rifle and not for the pistol.
        session.run("axis RT 0", "frame", "hold tacz:pistol");
        pitch = player().getXRot();
        session.run("axis RT 1", "frame 20", "axis RT 0", "frame");
        assertEquals(pitch, player().getXRot(), 0.01);

        // A stick is outside weapon mode, so one frame of LT is shorter than the Use hold.
        session.run("hold minecraft:stick", "axis LT 1", "frame");
        assertFalse(down("key.use"), "outside weapon mode Use keeps its hold time");
        session.run("axis LT 0", "frame");
    }

    @Test
    void vehicleBindingsDriveTheKeysAndExitIsAHoldOfB() {
        // While riding, RT presses forward and LT presses back, and each releases the other.
        session.run("ride on", "axis RT 1", "frame");
        assertTrue(down("key.forward"));
        session.run("axis RT 0", "axis LT 1", "frame");
        assertTrue(down("key.back"));
        assertFalse(down("key.forward"));
        // A press of B lasting one tick leaves the player mounted. A 500 ms hold dismounts and
        // leaves forward released.
        session.run("axis LT 0", "press B", "frame", "tick", "release B", "frame");
        assertTrue(player().getVehicle() != null, "a short press does not exit");
        session.run("press B", "wait 500", "release B", "frame");
        assertTrue(player().getVehicle() == null, "the hold exits");
        assertFalse(down("key.forward"));
    }

    @Test
    void modBindingsPressOtherModsMappings() {
        // DPAD_DOWN reaches key.dash.dash: the key is held while the button is, and it clicks once
        // on the press.
        session.run("press DPAD_DOWN", "frame");
        assertTrue(down("key.dash.dash"));
        assertTrue(clicks().contains("key.dash.dash x1"));
        session.run("release DPAD_DOWN", "frame");
        assertFalse(down("key.dash.dash"));

        session.run("press RS", "frame", "release RS", "frame");
        assertFalse(clicks().contains("key.lrtactical.attack"), "weapon-only outside weapon mode");
        session.run("hold tacz:pistol", "press RS", "frame", "release RS", "frame");
        assertTrue(clicks().contains("key.lrtactical.attack x1"), "reached through the alias of lrtactical:NORMAL_ATTACK");
    }

    /** Yaw turned in 20 frames with the target at the given angle left of the crosshair and distance. */
    private float pullToward(double angle, double distance, String stick) {
        // Subtracting angle from yaw points the target that many degrees left, since larger yaw
        // turns right. At yaw θ, forward on x and z is (-sin θ, cos θ), which gives the target's
        // offsets.
        double yaw = Math.toRadians(player().getYRot() - angle);
        // The line of sight drops by tan(pitch) times the horizontal distance, so this height
        // keeps the target near the crosshair at any pitch.
        double height = 0.15 - Math.tan(Math.toRadians(player().getXRot())) * distance;
        session.run(String.format(java.util.Locale.ROOT, "target minecraft:zombie %.3f %.3f %.3f",
                -Math.sin(yaw) * distance, height, Math.cos(yaw) * distance));
        float before = player().getYRot();
        // Holds the stick for 20 frames, rests it for 20 more and removes the target before
        // reading the yaw change. A negative result is a turn to the left.
        session.run("axis RIGHT_X " + stick, "frame 20", "axis RIGHT_X 0", "frame 20", "target none");
        return player().getYRot() - before;
    }

    @Test
    void aimAssistSlowsAndPullsTowardATargetInRangeAndTheServerLevelWins() {
        // With the stick at rest, a target 4 degrees left at 6 blocks pulls the view left. At 40
        // blocks, or at 30 degrees, there is no pull.
        float pulled = pullToward(4, 6, "0");
        assertTrue(pulled < -0.05, "pulled left toward the target: " + pulled);
        assertEquals(0, pullToward(4, 40, "0"), 1e-6, "out of range");
        assertEquals(0, pullToward(30, 6, "0"), 1e-6, "outside the window");

        // The same 0.3 stick must turn less than 95 percent as far with a near target straight
        // ahead as with a far one.
        float free = pullToward(0, 40, "0.3");
        float slowed = pullToward(0, 6, "0.3");
        assertTrue(slowed < free * 0.95, "slowed near the target: " + slowed + " vs " + free);

        // The server command sets level 10 over the local level 1. Both pulls are negative, so the
        // check needs strong at least half again as far left: for pulled -0.2, strong must be
        // below -0.3.
        session.run("run console controllerxd aimassist 10");
        float strong = pullToward(4, 6, "0");
        session.run("respawn Alex");
        assertTrue(strong < pulled * 1.5, "level 10 pulls harder than the local level 1: " + strong + " vs " + pulled);
    }

    @Test
    void menusAreDrivenByTheVirtualCursor() {
        // Thirty frames of down-left park the virtual cursor in the bottom-left corner. It is
        // drawn there as a small white fill while the system cursor is hidden.
        session.run("open controls", "axis RIGHT_X -1", "axis RIGHT_Y 1", "frame 30");
        String corner = session.run("screen");
        assertTrue(corner.contains("drawn: fill -2,357 to 3,362 #FFFFFFFF"), corner);
        assertTrue(state("screen:").endsWith("system cursor hidden"));

        // Moves the cursor and presses A on what lies under it, which closes the Controls screen
        // and captures the system cursor again.
        session.run("axis RIGHT_Y 0", "axis RIGHT_X 0.6", "frame 20", "axis RIGHT_X 0", "axis RIGHT_Y -0.3", "frame 4",
                "axis RIGHT_Y 0", "frame", "press A", "frame", "release A", "frame");
        assertEquals("screen: none, system cursor captured", state("screen:"));

        // DPAD_DOWN moves focus to Done, and B closes the screen.
        session.run("open controls", "press DPAD_DOWN", "frame", "release DPAD_DOWN", "frame");
        assertTrue(session.run("screen").contains("[button, focused] 220,333 200x20 \"Done\""));
        session.run("press B", "frame", "release B", "frame");
        assertEquals("screen: none, system cursor captured", state("screen:"));

        session.run("open title", "frame");
        assertTrue(session.run("screen").contains("text \"Press F7 or hold Start to switch between controller and keyboard/mouse\" at 8,342"));
    }

    @Test
    void theStickOverridesTheMovementInputEachTickInControllerModeOnly() {
        // In controller mode the stick sets forwardImpulse directly, without holding key.forward.
        session.run("axis LEFT_Y -1", "frame 30", "tick");
        assertEquals(1.0, player().input.forwardImpulse, 0.02);
        assertFalse(down("key.forward"));

        // After F7, the stick still held at -1 has no effect and W drives the impulse. The last
        // run restores the stick and controller mode.
        session.run("key F7", "frame", "tick");
        assertEquals(0.0, player().input.forwardImpulse, 1e-6);
        session.run("keydown W", "tick");
        assertEquals(1.0, player().input.forwardImpulse, 1e-6);
        session.run("keyup W", "axis LEFT_Y 0", "wait 200", "key F7", "frame");
    }

    @Test
    void unpluggingReleasesEveryKeyAndReturnsToKeyboard() {
        // Holds a button, a trigger and a mod binding at once, so unplugging must release all
        // three kinds.
        session.run("press A", "axis RT 1", "press DPAD_DOWN", "frame");
        assertTrue(down("key.jump") && down("key.attack") && down("key.dash.dash"));
        session.run("pad off", "frame");
        assertEquals("keys down: none", state("keys down:"));

        // Unplugging switched to keyboard and mouse, so after replugging the inputs are released
        // and F7 returns to controller mode.
        session.run("pad on", "frame 3", "release A", "axis RT 0", "release DPAD_DOWN", "wait 200", "key F7", "frame");
        assertEquals("overlay: Input: controller", state("overlay:"));
    }
}
