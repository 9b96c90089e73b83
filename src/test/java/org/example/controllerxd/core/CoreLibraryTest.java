/*
 * Tests the core config types without a game. PresetLibrary turns a GameProfile into an
 * AdvancedControllerConfig, ConfigCodec writes such a config as text and reads it back, and
 * ModCompatibilityEngine adjusts a config for a set of mod ids. JUnit creates a new test instance
 * for each method, so the three fields start fresh in every test.
 */
package org.example.controllerxd.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class CoreLibraryTest {
    private final PresetLibrary library = new PresetLibrary();
    private final ConfigCodec codec = new ConfigCodec();
    private final ModCompatibilityEngine engine = new ModCompatibilityEngine();

    @Test
    void resolveLaysTheDefinitionOverTheBaseLayer() {
        // PAR_DEFAULT must yield both bindings and stick tuning, including the hold inputs UP_HOLD
        // and B_HOLD and advanced movement on.
        AdvancedControllerConfig config = library.resolve(GameProfile.PAR_DEFAULT);

        assertEquals("RT", config.bindings().get(InputAction.FIRE));
        assertEquals("A", config.bindings().get(InputAction.JUMP));
        assertEquals("X", config.bindings().get(InputAction.RELOAD));
        assertEquals("UP_HOLD", config.bindings().get(InputAction.PING_WHEEL));
        assertEquals("B_HOLD", config.bindings().get(InputAction.SLIDE));
        assertEquals(0.04, config.lookStick().deadzone());
        assertEquals(6.4, config.lookStick().sensitivity());
        assertEquals(0.08, config.moveStick().deadzone());
        assertTrue(config.advancedMovementEnabled());
    }

    @Test
    void resolveRefusesAProfileWithoutDefinition() {
        // A null profile has no definition and must fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> library.resolve(null));
    }

    @Test
    void encodeThenDecodeKeepsProfileLookStickFlagAndBindings() {
        // Changes the look stick and adds a MAP binding whose value itself contains =, which the
        // round trip must keep.
        AdvancedControllerConfig original = library.resolve(GameProfile.PAR_DEFAULT)
                .withLookStick(new TmrStickSettings(0.1, 0.9, 7.5, ResponseCurve.EXPONENTIAL))
                .withBinding(InputAction.MAP, "BACK=HOLD");

        AdvancedControllerConfig decoded = codec.decode(codec.encode(original));

        assertEquals(GameProfile.PAR_DEFAULT, decoded.profile());
        assertEquals(0.1, decoded.lookStick().deadzone());
        assertEquals(0.9, decoded.lookStick().outerThreshold());
        assertEquals(7.5, decoded.lookStick().sensitivity());
        assertEquals(ResponseCurve.EXPONENTIAL, decoded.lookStick().responseCurve());
        assertTrue(decoded.advancedMovementEnabled());
        assertEquals(original.bindings(), decoded.bindings());
    }

    @Test
    void decodeRejectsMalformedNumbersUnknownCurvesAndUnknownActions() {
        // NumberFormatException extends IllegalArgumentException, so the first check is the
        // stricter one. The inputs show the codec's look.* and bind.<action> keys.
        assertThrows(NumberFormatException.class, () -> codec.decode("look.deadzone=abc"));
        assertThrows(IllegalArgumentException.class, () -> codec.decode("look.curve=WAVY"));
        assertThrows(IllegalArgumentException.class, () -> codec.decode("bind.TELEPORT=A"));
    }

    @Test
    void eachSupportedModChangesItsBindings() {
        // The builder config has only a look stick, so any binding in the results comes from the
        // engine. othermod adds none and leaves advanced movement off.
        AdvancedControllerConfig base = AdvancedControllerConfig.builder(GameProfile.PAR_DEFAULT)
                .lookStick(new TmrStickSettings(0.04, 1.0, 6.4, ResponseCurve.DYNAMIC))
                .build();

        // tacz sets ADS to L2_SOFT, lowers the deadzone from 0.04 to 0.03 and raises sensitivity
        // from 6.4 to 6.9.
        AdvancedControllerConfig tacz = engine.apply(base, Set.of("tacz"));
        assertEquals("L2_SOFT", tacz.bindings().get(InputAction.ADS));
        assertEquals(0.03, tacz.lookStick().deadzone(), 1e-9);
        assertEquals(6.9, tacz.lookStick().sensitivity(), 1e-9);

        assertEquals("X_HOLD", engine.apply(base, Set.of("superbwarfare")).bindings().get(InputAction.RELOAD));
        AdvancedControllerConfig parcool = engine.apply(base, Set.of("parcool"));
        assertTrue(parcool.advancedMovementEnabled());
        assertEquals("B_HOLD", parcool.bindings().get(InputAction.SLIDE));
        assertEquals("UP_HOLD", engine.apply(base, Set.of("pingwheel")).bindings().get(InputAction.PING_WHEEL));

        AdvancedControllerConfig none = engine.apply(base, Set.of("othermod"));
        assertTrue(none.bindings().isEmpty());
        assertFalse(none.advancedMovementEnabled());
    }

    @Test
    void lookStickDeadzoneAndSensitivityStayWithinTheirBounds() {
        // Starts near the bounds. The tacz shifts seen above would give 0.015 and 20.3, but the
        // results must stay at 0.02 and 20.0.
        AdvancedControllerConfig low = AdvancedControllerConfig.builder(GameProfile.PAR_DEFAULT)
                .lookStick(new TmrStickSettings(0.025, 1.0, 5.0, ResponseCurve.LINEAR))
                .build();
        AdvancedControllerConfig fast = AdvancedControllerConfig.builder(GameProfile.PAR_DEFAULT)
                .lookStick(new TmrStickSettings(0.04, 1.0, 19.8, ResponseCurve.LINEAR))
                .build();

        assertEquals(0.02, engine.apply(low, Set.of("tacz")).lookStick().deadzone());
        assertEquals(20.0, engine.apply(fast, Set.of("tacz")).lookStick().sensitivity());
    }
}
