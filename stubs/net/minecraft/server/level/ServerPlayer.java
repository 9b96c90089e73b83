// Stand-in for Minecraft's server-side player: its server, permission level, and what its
// connection received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    public final int permissionLevel;
    /** True for the player of the client running in this process: only its packets are handled. */
    public final boolean localClient;
    public final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, boolean localClient) {
        super(profile);
        this.f_8924_ = server;
        this.permissionLevel = permissionLevel;
        this.localClient = localClient;
    }
}
