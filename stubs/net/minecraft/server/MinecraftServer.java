// Stand-in for Minecraft's integrated server, running in the launcher's process: the online
// players, the command dispatcher, the server configs, logins, respawns and player ticks.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.EventBus;

public class MinecraftServer {
    public PrintStream out = System.out;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private GameProfile singleplayerProfile;

    /** Reads each registered server config from gameDir/serverconfig, then registers commands. */
    public void start(Path gameDir) throws IOException {
        for (Map.Entry<String, ForgeConfigSpec> config : ModLoadingContext.get().serverConfigs.entrySet()) {
            config.getValue().load(gameDir.resolve("serverconfig").resolve(config.getKey()));
        }
        EventBus.FORGE.post(new RegisterCommandsEvent(dispatcher));
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** isSingleplayerOwner */
    public boolean m_7779_(GameProfile profile) {
        // Minecraft's integrated server compares names ignoring case; here GameProfile.equals
        // decides.
        return profile.equals(singleplayerProfile);
    }

    /** Connects a player once every channel accepts the client's version; null when refused. */
    public ServerPlayer login(String name, int permissionLevel, boolean owner, boolean localClient) {
        for (SimpleChannel channel : NetworkRegistry.CHANNELS) {
            if (!channel.acceptsConnection(channel.version())) {
                out.println(name + " refused: network protocol mismatch");
                return null;
            }
        }
        ServerPlayer player = new ServerPlayer(this, new GameProfile(name), permissionLevel, localClient);
        if (owner) {
            singleplayerProfile = player.m_36316_();
        }
        playerList.m_11314_().add(player);
        EventBus.FORGE.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void respawn(ServerPlayer player) {
        EventBus.FORGE.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** One server tick: each player ticks once, its tick count rising between START and END. */
    public void tick() {
        for (ServerPlayer player : playerList.m_11314_()) {
            EventBus.FORGE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            EventBus.FORGE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, "Server", 4, null);
    }

    /** Runs a command line (a leading '/' is dropped); a failure is sent back to the source. */
    public int performCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
