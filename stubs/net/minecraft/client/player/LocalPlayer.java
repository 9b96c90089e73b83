// Stand-in for Minecraft's client-side player: a player with a movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Input input = new Input();

    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    @Override
    public boolean isShiftKeyDown() {
        return input.shiftKeyDown;
    }
}
