// Stand-in for Minecraft's command source: who runs a command, at which permission level, and
// where its feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final String name;
    private final int permissionLevel;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, String name, int permissionLevel, ServerPlayer player) {
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.player = player;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The broadcastToOps flag is ignored, whereas Minecraft also relays the message to online
        // operators when it is true.
        server.out.println("[" + name + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        server.out.println("[" + name + "] error: " + message.getString());
    }
}
