/*
 * Pushes the server's aim-assist policy to each player on login, on respawn and again at a fixed
 * tick interval, all through sync. sync reads the config afresh each time, so a changed setting
 * reaches a client at its next resync.
 */
package org.example.controllerxd.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.example.controllerxd.network.ControllerXdNetwork;

@Mod.EventBusSubscriber(modid = "controllerxd", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AimAssistPolicySyncEvents {
    private AimAssistPolicySyncEvents() {}

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire on both logical sides and in two phases; only the END phase of a
        // server player goes on, so each tick sends at most once.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        int every = ControllerServerConfig.RESYNC_TICKS.get();
        // With every at 100, sync runs when f_19797_ is 0, 100, 200 and so on; the every > 0 test
        // skips resyncs for a zero or negative value.
        if (every > 0 && player.f_19797_ % every == 0) {
            sync(player);
        }
    }

    private static void sync(ServerPlayer player) {
        boolean enforce = ControllerServerConfig.ENFORCE_AIM_ASSIST.get();
        // The owner of a singleplayer/LAN world is never forced.
        if (player.f_8924_.m_7779_(player.m_36316_())) {
            enforce = false;
        }
        ControllerXdNetwork.sendAimAssistPolicy(
                player,
                enforce,
                ControllerServerConfig.AIM_ASSIST_LEVEL.get()
        );
    }
}
