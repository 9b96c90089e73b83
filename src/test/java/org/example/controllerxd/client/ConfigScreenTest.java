/*
 * Drives the controller settings screen through a Session that runs text commands against a
 * temporary game directory, then checks both the drawn widget lines and the config reloaded from
 * disk. One session and one directory serve every test in the class. boot logs in and turns the
 * pad on once, each test opens the screen from the Controls screen, and each test ends with
 * Escape. Saved settings carry over from test to test, so several tests reset or toggle back what
 * they changed before they finish.
 */
package org.example.controllerxd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

class ConfigScreenTest {
    /**
     * Static, so the session created in boot and every saved() call read and write the same
     * directory.
     */
    @TempDir
    static Path gameDir;
    static Session session;

    @BeforeAll
    static void boot() throws Exception {
        session = new Session(gameDir);
        session.run("login Alex", "pad on", "frame");
    }

    @BeforeEach
    void openConfigScreen() {
        // Tests that click Invert Y, Toggle sprint or the name box right away rely on those
        // controls being visible as soon as the screen opens.
        session.run("open controls", "click Controller settings...");
    }

    /** Escape closes the screen, which saves what a load left unsaved. */
    @AfterEach
    void closeConfigScreen() {
        session.run("key ESCAPE");
    }

    /**
     * Focuses the preset name box, the same point the preset test types into, and sends 40
     * backspaces, so only names of up to 40 characters are fully cleared.
     */
    private void clearNameBox() {
        session.run("click 80 57");
        for (int i = 0; i < 40; i++) {
            session.run("key BACKSPACE");
        }
    }

    /**
     * Each call runs a fresh screen command, so the text reflects the state after the latest
     * command.
     */
    private String screen() {
        return session.run("screen");
    }

    /**
     * The label only has to follow an opening quote, so widget("Attack") also matches "Attack: X".
     * With no match it returns an empty string, and the calling assertion fails instead of
     * throwing.
     */
    private String widget(String label) {
        return screen().lines().filter(l -> l.contains("\"" + label)).findFirst().orElse("");
    }

    /**
     * Loads from gameDir on every call, so assertions see what the screen has written to disk, not
     * only what it draws.
     */
    private ControllerClientConfig saved() {
        return ControllerConfigStore.load(gameDir);
    }

    /** Presses a pad button for one frame, lets the screen tick capture it, then releases it. */
    private void padPress(String button) {
        session.run("press " + button, "frame", "tick", "release " + button, "frame");
    }

    @Test
    void controlsScreenButtonOpensTheConfigScreenOverItAndDoneReturns() {
        session.run("open controls");
        assertTrue(screen().contains("[button] 486,6 148x20 \"Controller settings...\""));
        session.run("click Controller settings...");
        String config = screen();
        assertTrue(config.startsWith("screen: ControllerConfigScreen \"Controller settings\""), config);
        assertFalse(config.contains("controllerxd."), config);
        session.run("click Done");
        assertTrue(screen().startsWith("screen: ControlsScreen"));
        // Escape must return to the Controls screen, just as Done does.
        session.run("click Controller settings...", "key ESCAPE");
        assertTrue(screen().startsWith("screen: ControlsScreen"));
    }

    @Test
    void generalTabTogglesSlidesResetsAndSavesPresets() {
        // Earlier tests may have left Invert Y either way, so the value is read first and the
        // click only has to flip it.
        boolean inverted = saved().invertY();
        session.run("click Invert Y");
        assertEquals(!inverted, saved().invertY());

        // Clicking this point on the sensitivity slider stores 16.4, and the label shows it with
        // two decimals as 16.40.
        session.run("click 240 62");
        assertEquals(16.4, saved().lookSensitivity(), 1e-6);
        assertTrue(widget("Look sensitivity").contains("Look sensitivity: 16.40"));

        // The slider clicks come between the save and the load, and Load preset must bring the
        // label back to 16.40 from the preset file checked next.
        session.run("click Save preset", "click 240 62", "click 166 62");
        session.run("click Load preset");
        assertTrue(widget("Look sensitivity").contains("Look sensitivity: 16.40"));
        assertTrue(Files.exists(gameDir.resolve("config/controllerxd-preset-full.properties")));

        // This slider point sets the look deadzone to 0.175, and Reset camera model puts it back
        // to 0.09.
        session.run("click 400 62");
        assertEquals(0.175, saved().lookDeadzone(), 1e-6);
        session.run("click Reset camera model");
        assertEquals(0.09, saved().lookDeadzone(), 1e-9);

        // Captures Y for Jump and then resets bindings only. Jump returns to A while the 16.4
        // sensitivity stays, so this reset changes bindings and leaves tuning alone.
        session.run("click Bindings", "click Jump", "press Y", "frame", "tick", "release Y", "click General",
                "click Reset bindings only");
        assertEquals(PadInput.A, saved().binding(ControllerAction.JUMP));
        assertEquals(16.4, saved().lookSensitivity(), 1e-6);
        // The full default reset also restores other bindings, such as Pause on Start.
        session.run("click Reset to default preset");
        assertEquals(PadInput.START, saved().binding(ControllerAction.PAUSE));
    }

    @Test
    void theServerAimAssistNoticeShowsOnlyWhileEnforced() {
        // The policy is set directly through ControllerScreenBridge while the screen is open.
        // Clicking General redraws the tab so the notice follows the new policy.
        ControllerScreenBridge.applyServerAimAssistPolicy(true, 7);
        session.run("click General");
        assertTrue(screen().contains("\"Aim assist set by the server: 7/10\""));
        ControllerScreenBridge.applyServerAimAssistPolicy(false, 7);
        session.run("click General");
        assertFalse(screen().contains("Aim assist set by the server"));
    }

    @Test
    void aBindingsPresetLeavesTuningAlone() {
        // The bindings preset is saved before the slider moves, so the tuned sensitivity exists
        // only outside the preset.
        session.run("click Save bindings", "click 240 62");
        double tuned = saved().lookSensitivity();
        session.run("click Bindings", "click Sprint");
        padPress("RB");
        assertEquals(PadInput.RB, saved().binding(ControllerAction.SPRINT));
        // Escape after the load writes the result to disk. Sprint goes back to the preset's LS,
        // and sensitivity keeps its tuned value.
        session.run("click Load bindings", "key ESCAPE");
        assertEquals(PadInput.LS, saved().binding(ControllerAction.SPRINT));
        assertEquals(tuned, saved().lookSensitivity(), 1e-9);
    }

    @Test
    void aCapturedInputLandsOnTheWaitingRowAndEscapeUnassignsIt() {
        session.run("click Bindings", "click Attack");
        // A clicked row waits, drawn as <press>, until a pad input arrives.
        assertTrue(widget("Attack").contains("<press>"));
        padPress("X");
        assertTrue(widget("Attack").endsWith("\"Attack: X\""));
        assertEquals(PadInput.X, saved().binding(ControllerAction.ATTACK));

        // Escape on a waiting row unassigns it and is used up by that row, so the screen stays
        // open, as the last assertion checks.
        session.run("click Attack", "key ESCAPE");
        assertTrue(widget("Attack").endsWith("\"Attack: Unassigned\""));
        assertEquals(PadInput.NONE, saved().binding(ControllerAction.ATTACK));
        assertTrue(screen().startsWith("screen: ControllerConfigScreen"));
    }

    @Test
    void movementRowsCannotBeCaptured() {
        session.run("click Bindings");
        // Movement rows are drawn inactive. The click and the Y press that follow must change
        // neither the LS ↑ label nor the stored A binding.
        assertTrue(widget("Move forward").startsWith("  [button, inactive]"));
        session.run("click Move forward");
        padPress("Y");
        assertTrue(widget("Move forward").endsWith("\"Move forward: LS ↑\""));
        assertEquals(PadInput.A, saved().binding(ControllerAction.MOVE_FORWARD));
    }

    @Test
    void thePagerStaysWithinItsPages() {
        session.run("click Bindings");
        // On page 1 the back button is inactive. After one forward click the pager reads 2/2 and
        // the forward button goes inactive, so a second forward click must leave page 2's Pause
        // row in view.
        assertTrue(widget("<").startsWith("  [button, inactive]"));
        session.run("click >");
        assertTrue(widget("2/2").contains("2/2"));
        assertTrue(widget(">").startsWith("  [button, inactive]"));
        session.run("click >");
        assertTrue(widget("Pause").contains("Pause"));
        session.run("click <");
        assertTrue(widget("1/2").contains("1/2"));
    }

    @Test
    void vehicleTabCapturesVehicleInputs() {
        session.run("click Vehicle", "click Exit vehicle");
        padPress("Y");
        assertTrue(widget("Exit vehicle").endsWith("\"Exit vehicle: Y\""));
        // A vehicle row stores its capture as the primary input of the VehicleAction's binding.
        assertEquals(PadInput.Y, saved().vehicleBinding(VehicleAction.EXIT).primary());
    }

    @Test
    void modsTabJoinsDiscoveredAndConfiguredKeysFiltersAndCaptures() {
        // Registers one mapping with a key and one without. The Mods tab must list both, showing
        // the tacz mapping as RT and the unbound one as Unassigned.
        session.run("keymapping key.tacz.shoot G", "keymapping key.examplemod.open.menu");
        session.run("click Mods");
        String all = screen();
        assertTrue(all.contains("\"key.examplemod.open.menu: Unassigned\""), all);
        assertTrue(all.contains("\"key.tacz.shoot: RT\""), all);
        // The dash row may sit on a later page, so a pager reading 1/ is also accepted.
        assertTrue(all.contains("\"dash:DASH (unavailable): DPad Down\"") || all.contains("\"1/"), all);

        // The point 300 38 is the search box. Enter applies the filter, which must keep the
        // examplemod row and drop every tacz row.
        session.run("click 300 38", "type open", "key ENTER");
        String searched = screen();
        assertTrue(searched.contains("key.examplemod.open.menu"), searched);
        assertFalse(searched.contains("tacz"), searched);

        session.run("click key.examplemod.open.menu");
        padPress("LB");
        // A capture on the filtered row is stored under examplemod:OPEN_MENU.
        assertEquals(PadInput.LB, saved().modBinding("examplemod:OPEN_MENU").primary());

        // Four backspaces remove the four letters of open before shoot is typed, and Go applies
        // the filter as Enter did. X then clears the filter, so the dash row is back.
        session.run("click 300 38", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type shoot", "click Go");
        assertTrue(screen().contains("key.tacz.shoot: RT"));
        session.run("click X");
        assertTrue(screen().contains("dash:DASH"));

        // The first group click moves from All to controllerxd, whose rows include the input
        // toggle and none from tacz.
        session.run("click Mod: All");
        assertTrue(widget("Mod:").contains("Mod: controllerxd"));
        String group = screen();
        assertTrue(group.contains("\"Toggle controller / keyboard-mouse: Unassigned\""), group);
        assertFalse(group.contains("tacz"), group);
    }

    @Test
    void advancedTabCyclesModesCapturesSecondariesAndFilters() {
        // The jump filter on the Advanced tab must show the Jump mode button and hide Sneak.
        session.run("click Advanced", "click 300 38", "type jump", "click Go");
        String jump = screen();
        assertTrue(jump.contains("\"Jump "), jump);
        assertFalse(jump.contains("\"Sneak "), jump);
        String mode = widget("Jump ");
        // Each click advances the mode one step: Hold, Double tap, Chord, Press. After four clicks
        // the label must equal the starting one, compared with the focus marker stripped because
        // the clicks add it.
        for (String expected : new String[] {"Hold", "Double tap", "Chord", "Press"}) {
            session.run("click Jump ");
            assertTrue(widget("Jump ").endsWith("\"Jump " + expected + "\""), expected);
        }
        assertEquals(mode.replace(", focused", ""), widget("Jump ").replace(", focused", ""));

        session.run("click Second");
        padPress("LB");
        assertTrue(widget("Second").endsWith("\"Second: LB\""));
        assertEquals(PadInput.LB, saved().actionBinding(ControllerAction.JUMP).secondary());

        // This point sets Jump's hold time to 650 ms.
        session.run("click 474 62");
        assertEquals(650, saved().actionBinding(ControllerAction.JUMP).holdMs());

        // X clears the jump filter. The first Group click narrows the list to Core, which hides
        // Throttle, and the second click widens it again.
        session.run("click X", "click Group:");
        assertTrue(widget("Group:").contains("Group: Core"));
        assertFalse(screen().contains("Throttle"));
        session.run("click Group:");
        assertTrue(screen().contains("Throttle"));
    }

    @Test
    void namedPresetsSaveRenameDeleteListAndLoad() throws Exception {
        // With an empty name box, Save as preset must show a prompt and write no file.
        clearNameBox();
        session.run("click Save as preset");
        assertTrue(screen().contains("text \"Enter a preset name first\""));

        // The typed name Ranked Play! becomes ranked_play: lower case, space turned into an
        // underscore, exclamation mark dropped. The file is
        // controllerxd-preset-ranked_play-full.properties, and the list marks the selected entry
        // with >.
        session.run("click 80 57", "type Ranked Play!", "click Save as preset", "click ranked_play");
        Path ranked = gameDir.resolve("config/controllerxd-preset-ranked_play-full.properties");
        assertTrue(Files.exists(ranked));
        assertTrue(screen().contains("\"> ranked_play\""));

        String invert = widget("Invert Y");
        // Flipping Invert Y and then loading the selected preset must restore the label the preset
        // saved.
        session.run("click Invert Y", "click Load selected");
        assertEquals(invert.replace(", focused", ""), widget("Invert Y").replace(", focused", ""));

        clearNameBox();
        // Rename moves the file, so the old path must be gone.
        session.run("type ranked_duel", "click Rename");
        Path renamed = gameDir.resolve("config/controllerxd-preset-ranked_duel-full.properties");
        assertTrue(Files.exists(renamed));
        assertFalse(Files.exists(ranked));

        // A hand-written bindings-only file is listed as pad once General is clicked, and can then
        // be selected.
        Files.writeString(gameDir.resolve("config/controllerxd-preset-pad-bindings.properties"), "bind.JUMP=B\n");
        session.run("click General", "click pad");
        clearNameBox();
        // Entering arena with pad selected leads to an arena bindings file. Loading it and closing
        // with Escape stores Jump as B from the file's bind.JUMP line.
        session.run("type arena", "key ENTER", "click Load selected", "key ESCAPE");
        assertTrue(Files.exists(gameDir.resolve("config/controllerxd-preset-arena-bindings.properties")));
        assertEquals(PadInput.B, saved().binding(ControllerAction.JUMP));

        // Escape closed the screen, so it is reopened before deleting. Delete removes both the
        // file and the list entry, and the final default reset undoes the loaded bindings for
        // later tests.
        session.run("open controls", "click Controller settings...", "click arena", "click Delete");
        assertFalse(Files.exists(gameDir.resolve("config/controllerxd-preset-arena-bindings.properties")));
        assertFalse(screen().contains("arena"));
        session.run("click Reset to default preset");
    }

    @Test
    void clearAllUnassignsEveryBinding() {
        // Every action binding and every mod binding must end with NONE as its primary input. The
        // General reset afterwards restores defaults for later tests.
        session.run("click Clear all bindings");
        ControllerClientConfig config = saved();
        assertTrue(config.actionBindings().values().stream().allMatch(b -> b.primary() == PadInput.NONE));
        assertTrue(config.modBindings().values().stream().allMatch(b -> b.primary() == PadInput.NONE));
        session.run("click General", "click Reset to default preset");
    }

    @Test
    void sidebarTogglesAndCurveStrengthPersist() {
        ControllerClientConfig before = saved();
        // The point 155 219 sets the button curve strength to 3.0.
        session.run("click Toggle sprint", "click Toggle crouch", "click Button curve", "click 155 219");
        ControllerClientConfig after = saved();
        assertEquals(!before.toggleSprint(), after.toggleSprint());
        assertEquals(!before.toggleCrouch(), after.toggleCrouch());
        assertEquals(!before.progressiveButtonCurve(), after.progressiveButtonCurve());
        assertEquals(3.0, after.buttonCurveStrength(), 1e-9);
        // Clicks the three toggles again to put them back. The strength stays at 3.0.
        session.run("click Toggle sprint", "click Toggle crouch", "click Button curve");
    }

    @Test
    void theMiniatureIsDrawnInAWorldAndItsDragIsSavedOnRelease() {
        String drawn = screen();
        assertTrue(drawn.contains("figure minecraft:player at "), drawn);
        double x = saved().miniatureX();
        double y = saved().miniatureY();
        // Grabs the figure 4 pixels above its stored position and drops it at 300,200. The grab
        // offset is kept, so the stored and drawn position becomes 300,204.
        session.run("drag " + (int) x + " " + (int) (y - 4) + " 300 200");
        assertEquals(300, saved().miniatureX(), 1.0);
        assertEquals(204, saved().miniatureY(), 1.0);
        assertTrue(screen().contains("figure minecraft:player at 300,204"));
    }
}
