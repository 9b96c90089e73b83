// Stand-in for Forge's network event context handed to a packet handler on the receiving client.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private boolean packetHandled;

        /** Queues the work for the client thread, which runs it before its next frame. */
        public void enqueueWork(Runnable work) {
            Minecraft.getInstance().tell(work);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
