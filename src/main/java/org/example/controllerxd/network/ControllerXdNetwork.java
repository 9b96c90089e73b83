/*
 * Sets up a Forge channel that carries controller settings from server to client: an aim-assist
 * policy and a look sensitivity. init registers both packet types with ids from a shared counter,
 * so it must run before any send, and its registration order fixes each type's id, which both
 * sides must share. The send helpers wrap their arguments in a packet addressed to one player
 * only.
 */
package org.example.controllerxd.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.example.controllerxd.network.packet.AimAssistPolicyS2CPacket;
import org.example.controllerxd.network.packet.LookSensitivityS2CPacket;

/**
 * Canal for server->client controller policy & sensitivity.
 */
public final class ControllerXdNetwork {

    private ControllerXdNetwork() {}

    private static final String PROTOCOL = "2";
    /**
     * Next message id; it starts at 0, so the aim-assist packet gets id 0 and the sensitivity
     * packet id 1.
     */
    private static int packetId;

    /**
     * Client and server each accept the other side only if its reported channel version equals
     * PROTOCOL.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("controllerxd", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    public static void init() {
        CHANNEL.registerMessage(
                packetId++,
                AimAssistPolicyS2CPacket.class,
                AimAssistPolicyS2CPacket::encode,
                AimAssistPolicyS2CPacket::decode,
                AimAssistPolicyS2CPacket::handle
        );
        CHANNEL.registerMessage(
                packetId++,
                LookSensitivityS2CPacket.class,
                LookSensitivityS2CPacket::encode,
                LookSensitivityS2CPacket::decode,
                LookSensitivityS2CPacket::handle
        );
    }

    public static void sendAimAssistPolicy(ServerPlayer player, boolean enforce, int level) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AimAssistPolicyS2CPacket(enforce, level));
    }

    public static void sendLookSensitivity(ServerPlayer player, double sensitivity) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LookSensitivityS2CPacket(sensitivity));
    }
}
