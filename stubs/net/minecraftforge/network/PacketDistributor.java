// Stand-in for Forge's packet targets; only a single player is addressed.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(List.of(player.get()));
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}
