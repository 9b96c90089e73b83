/*
 * Checks when the input mode switches by itself. Pad activity selects the controller, a key press
 * in game selects keyboard and mouse, a manual F7 blocks automatic switches for a while, and Start
 * either pauses or switches depending on how long it is held. Before each test the shared
 * session's screen is closed, and a right-stick nudge between two 1000 ms waits puts it back in
 * controller mode, which is asserted.
 */
package org.example.controllerxd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

class ModeSwitchTest {
    @TempDir
    static Path gameDir;
    static Session session;

    @BeforeAll
    static void boot() throws Exception {
        session = new Session(gameDir);
        session.run("login Alex", "pad on", "frame");
    }

    /** Controller mode, in game, pad neutral, past every switch lock and cooldown. */
    @BeforeEach
    void controllerMode() {
        session.launcher().minecraft().setScreen(null);
        session.run("wait 1000", "axis RIGHT_X 0.9", "frame", "axis RIGHT_X 0", "wait 1000");
        assertEquals("overlay: Input: controller", overlay());
    }

    private String overlay() {
        return session.line(session.run("state"), "overlay:");
    }

    private String screen() {
        return session.line(session.run("state"), "screen:");
    }

    @Test
    void padActivitySwitchesToControllerAndAKeyPressSwitchesBack() {
        session.run("keydown W", "frame", "keyup W");
        assertEquals("overlay: Input: keyboard and mouse", overlay());
        // After 250 ms the stick switches back and also moves the player, shown as a negative left
        // value in the state.
        session.run("wait 250", "axis LEFT_X 0.9", "frame 20");
        assertEquals("overlay: Input: controller", overlay());
        assertTrue(session.run("state").contains("left -"), "the stick moves the player");
        // With the pause menu open, a key press must leave controller mode in place.
        session.run("axis LEFT_X 0", "frame 20", "open pause", "wait 250", "keydown W", "frame", "keyup W");
        assertEquals("overlay: Input: controller", overlay(), "keys do not switch in a menu");
    }

    @Test
    void noAutomaticSwitchWithinTheLockOfAManualSwitch() {
        // Right after F7, the stick held for 30 frames does not switch back. Once 500 ms have
        // passed it does, with the stick still held.
        session.run("key F7", "frame", "axis LEFT_X 0.9", "frame 30");
        assertEquals("overlay: Input: keyboard and mouse", overlay());
        session.run("wait 500");
        assertEquals("overlay: Input: controller", overlay());
        session.run("axis LEFT_X 0", "frame");
    }

    @Test
    void holdingStartSwitchesOnceAndDoesNotPause() {
        // A 1000 ms hold of Start switches once, and the release opens no pause screen.
        session.run("press START", "wait 1000", "release START", "frame 3");
        assertEquals("overlay: Input: keyboard and mouse", overlay());
        assertTrue(screen().startsWith("screen: none"), "no pause");
    }

    @Test
    void aShortStartPressPausesOnceOnRelease() {
        // A short press pauses only on release. After Escape the menu does not reopen and the mode
        // is still controller.
        session.run("press START", "frame");
        assertTrue(screen().startsWith("screen: none"), "not on the press");
        session.run("release START", "frame");
        assertTrue(screen().startsWith("screen: PauseScreen"));
        session.run("key ESCAPE", "frame 3");
        assertTrue(screen().startsWith("screen: none"), "only once");
        assertEquals("overlay: Input: controller", overlay());
    }
}
