/*
 * Carries the server's aim-assist policy, an enforce flag and a level, to the client, where it is
 * applied through ControllerScreenBridge.
 */
package org.example.controllerxd.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.example.controllerxd.client.ControllerScreenBridge;

public final class AimAssistPolicyS2CPacket {
    private final boolean enforce;
    private final int level;

    public AimAssistPolicyS2CPacket(boolean enforce, int level) {
        this.enforce = enforce;
        this.level = level;
    }

    /**
     * Field order here must match decode: the boolean first, then a four-byte int.
     */
    public static void encode(AimAssistPolicyS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enforce);
        buf.writeInt(msg.level);
    }

    public static AimAssistPolicyS2CPacket decode(FriendlyByteBuf buf) {
        return new AimAssistPolicyS2CPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handle(AimAssistPolicyS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The policy is applied later on the game's main thread through enqueueWork, not on the
        // network thread that runs handle.
        context.enqueueWork(() -> ControllerScreenBridge.applyServerAimAssistPolicy(msg.enforce, msg.level));
        context.setPacketHandled(true);
    }
}
