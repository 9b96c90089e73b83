/*
 * Boots one Session over a temporary game directory whose server config sets aim assist level 8
 * and a resync every 20 ticks. It then checks the controllerxd mod end to end: what mod loading
 * registers, and the aim-assist policy packet sent on login, on respawn and on the resync timer.
 * It also covers the world owner's exemption, the defaults kept for bad config values, the
 * sensitivity and aimassist commands with their permission and bounds, and how the client clamps
 * received values. All tests share the static session, so players logged in by one test stay
 * online for the others.
 */
package org.example.controllerxd.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.example.controllerxd.network.ControllerXdNetwork;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import standin.Session;

class ServerJobsTest {
    @TempDir
    static Path gameDir;
    static Session session;

    /**
     * The config file must exist before the Session boots so the mod loads level 8 and 20 resync
     * ticks; "Host" logs in here and is reused by later tests.
     */
    @BeforeAll
    static void boot() throws Exception {
        Path config = gameDir.resolve("serverconfig");
        Files.createDirectories(config);
        Files.writeString(config.resolve("controllerxd-server.toml"),
                "[controllerxd]\naimAssistLevel = 8\naimAssistResyncTicks = 20\n");
        session = new Session(gameDir);
        session.run("login Host");
    }

    /**
     * Runs "state" and keeps the last line starting with "packets to NAME:", which lists the
     * packets sent to that player; gives "" if there is no such line.
     */
    private String packetsTo(String name) {
        return session.line(session.run("state"), "packets to " + name + ":");
    }

    @Test
    void modLoadingRegistersTheChannelTheConfigAndTheSubscribers() {
        assertTrue(session.bootOutput.contains("Loaded mod controllerxd (org.example.controllerxd.ControllerXdMod)"));
        assertTrue(session.bootOutput.contains("AimAssistPolicySyncEvents on the FORGE bus (3 handlers)"));
        assertTrue(session.bootOutput.contains("ControllerKeyMappings on the MOD bus (1 handlers)"));
        // The mod's single registered network channel must report protocol version "2".
        assertEquals("2", NetworkRegistry.CHANNELS.get(0).version());
        assertTrue(ModLoadingContext.get().serverConfigs.containsKey("controllerxd-server.toml"));
    }

    @Test
    void loginSendsTheConfiguredPolicyAndTheClientAppliesIt() {
        session.run("login Lena", "respawn Host");
        // Exactly one packet reached Lena, with level 8 from the file; enforce is true although
        // the file sets no enforceAimAssist, so it comes from the default.
        assertEquals("packets to Lena: AimAssistPolicyS2CPacket{enforce=true, level=8}", packetsTo("Lena"));
        assertTrue(session.run("state").contains("client: server aim assist enforced, level 8"));
    }

    @Test
    void policyIsResentOnRespawnAndEveryResyncTicks() {
        session.run("login Rita");
        // Splitting on "AimAssist" gives one piece more than the number of policy packets (one
        // packet gives 2 pieces), so differences between counts equal packets sent.
        int before = packetsTo("Rita").split("AimAssist").length;
        // With the resync period set to 20, the test expects nothing after 19 ticks and exactly
        // one packet once the 20th tick passes.
        session.run("servertick 19");
        assertEquals(before, packetsTo("Rita").split("AimAssist").length);
        session.run("servertick 1");
        assertEquals(before + 1, packetsTo("Rita").split("AimAssist").length);
        // A respawn sends the policy once more, independent of the timer.
        session.run("respawn Rita");
        assertEquals(before + 2, packetsTo("Rita").split("AimAssist").length);
    }

    @Test
    void outOfRangeOrMissingConfigValuesKeepTheirDefaults() throws Exception {
        Path file = gameDir.resolve("other.toml");
        // Resync 0 is out of range, "yes" is not a boolean and the level is absent, so all three
        // must stay at their defaults of 100, true and 5.
        Files.writeString(file, "[controllerxd]\naimAssistResyncTicks = 0\nenforceAimAssist = \"yes\"\n");
        try {
            ControllerServerConfig.SPEC.load(file);
            assertEquals(100, ControllerServerConfig.RESYNC_TICKS.get());
            assertEquals(true, ControllerServerConfig.ENFORCE_AIM_ASSIST.get());
            assertEquals(5, ControllerServerConfig.AIM_ASSIST_LEVEL.get());
        } finally {
            // SPEC is static and shared, so the test file is reloaded to restore level 8 and 20
            // ticks for the tests that follow.
            ControllerServerConfig.SPEC.load(gameDir.resolve("serverconfig").resolve("controllerxd-server.toml"));
        }
    }

    @Test
    void theWorldOwnerIsNeverForced() {
        // Logging in as "owner" still sends the configured level, but with enforce=false.
        session.run("login Olga owner");
        assertEquals("packets to Olga: AimAssistPolicyS2CPacket{enforce=false, level=8}", packetsTo("Olga"));
    }

    @Test
    void sensitivityReachesEveryoneOrTheSelectedPlayers() {
        // Only Sam is an operator; Tom is just a target.
        session.run("login Sam op", "login Tom");
        // With no target, every online player receives the value, and that count depends on who
        // other tests left online, so only the text around it is checked; 12.5 is shown as
        // "12.50".
        String all = session.run("run Sam /controllerxd sensitivity 12.5");
        assertTrue(all.contains("[Sam] Controller xD: sensibilite envoyee a "), all);
        assertTrue(all.contains(" joueur(s): 12.50"), all);
        assertTrue(packetsTo("Tom").endsWith("LookSensitivityS2CPacket{sensitivity=12.5}"));

        // A named target reaches only Tom, so Sam's last packet must still carry the earlier 12.5.
        String some = session.run("run Sam /controllerxd sensitivity Tom 3");
        assertTrue(some.contains("envoyee a 1 joueur(s): 3.00"), some);
        assertTrue(packetsTo("Tom").endsWith("LookSensitivityS2CPacket{sensitivity=3.0}"));
        assertTrue(packetsTo("Sam").endsWith("LookSensitivityS2CPacket{sensitivity=12.5}"));
        assertTrue(session.run("run Sam /controllerxd sensitivity @s 4").contains("envoyee a 1 joueur(s): 4.00"));
        // An unknown name fails during target selection, before anything is sent.
        assertTrue(session.run("run Sam /controllerxd sensitivity Nobody 4").contains("error: No player was found"));
    }

    @Test
    void aimassistPushesTheLevelToEveryoneOnline() {
        session.run("login Uma");
        // Console input is written without the leading slash and is reported as "[Server]".
        String out = session.run("run console controllerxd aimassist 3");
        assertTrue(out.contains("[Server] Controller xD: niveau d'aide a la visee 3 envoye a "), out);
        assertTrue(packetsTo("Uma").endsWith("AimAssistPolicyS2CPacket{enforce=true, level=3}"));
    }

    @Test
    void playersBelowOperatorLevelAreRefused() {
        session.run("login Vic");
        String out = session.run("run Vic /controllerxd aimassist 3", "run Vic /controllerxd sensitivity 5");
        // Counting split pieces minus one gives the number of permission errors, so both commands
        // must be refused; Vic's last packet must still show the login level 8.
        assertEquals(2, out.split("error: You do not have permission").length - 1, out);
        assertTrue(packetsTo("Vic").endsWith("AimAssistPolicyS2CPacket{enforce=true, level=8}"));
    }

    @Test
    void bothCommandsEnforceTheirBounds() {
        // Sensitivity must lie in 0.8 to 32.0 and the level in 1 to 10; the exact bounds 0.80 and
        // 10 are accepted, and a missing level is reported as an incomplete command.
        String out = session.run(
                "run console controllerxd sensitivity 0.79",
                "run console controllerxd sensitivity 32.01",
                "run console controllerxd aimassist 0",
                "run console controllerxd aimassist 11",
                "run console controllerxd aimassist",
                "run console controllerxd sensitivity 0.80",
                "run console controllerxd aimassist 10");
        assertTrue(out.contains("error: Double must not be less than 0.8, found 0.79"), out);
        assertTrue(out.contains("error: Double must not be more than 32.0, found 32.01"), out);
        assertTrue(out.contains("error: Integer must not be less than 1, found 0"), out);
        assertTrue(out.contains("error: Integer must not be more than 10, found 11"), out);
        assertTrue(out.contains("error: Unknown or incomplete command: controllerxd aimassist"), out);
        assertTrue(out.contains("joueur(s): 0.80"), out);
        assertTrue(out.contains("niveau d'aide a la visee 10 envoye"), out);
    }

    @Test
    void theClientClampsBothValuesAndSavesTheSensitivity() throws Exception {
        // The network methods are called directly with the server-side Host player, bypassing the
        // command bounds, so the client alone must clamp 15 and 50.0.
        ServerPlayer host = session.launcher().server().m_6846_().getPlayerByName("Host");
        ControllerXdNetwork.sendAimAssistPolicy(host, true, 15);
        ControllerXdNetwork.sendLookSensitivity(host, 50.0);
        // The state is read after a frame, once the client has handled the packets: 15 becomes 10,
        // 50.0 becomes 32.00, and the clamped 32.0 is what gets saved.
        String state = session.run("frame", "state");
        assertTrue(state.contains("client: server aim assist enforced, level 10; look sensitivity 32.00"), state);
        assertTrue(Files.readString(gameDir.resolve("config/controllerxd-client.properties")).contains("lookSensitivity=32.0"));

        // The lower bounds clamp the same way: 0.1 becomes 0.80 and -3 becomes level 1, with
        // enforcement switched off.
        ControllerXdNetwork.sendLookSensitivity(host, 0.1);
        ControllerXdNetwork.sendAimAssistPolicy(host, false, -3);
        assertTrue(session.run("frame", "state").contains("client: server aim assist not enforced, level 1; look sensitivity 0.80"));
    }
}
