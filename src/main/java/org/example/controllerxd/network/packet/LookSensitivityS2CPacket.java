/*
 * Carries one sensitivity value from server to client as a double and hands it to
 * ControllerScreenBridge on arrival.
 */
package org.example.controllerxd.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.example.controllerxd.client.ControllerScreenBridge;

public final class LookSensitivityS2CPacket {
    private final double sensitivity;

    public LookSensitivityS2CPacket(double sensitivity) {
        this.sensitivity = sensitivity;
    }

    public static void encode(LookSensitivityS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.sensitivity);
    }

    public static LookSensitivityS2CPacket decode(FriendlyByteBuf buf) {
        return new LookSensitivityS2CPacket(buf.readDouble());
    }

    public static void handle(LookSensitivityS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The bridge call runs later on the main thread via enqueueWork, while the packet is
        // marked handled at once, before that queued work runs.
        context.enqueueWork(() -> ControllerScreenBridge.applyServerSensitivity(msg.sensitivity));
        context.setPacketHandled(true);
    }
}
