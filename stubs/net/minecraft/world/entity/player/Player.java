// Stand-in for Minecraft's player: a living entity with a game profile and an inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    public Player(GameProfile profile) {
        // Minecraft's player is 0.6 by 1.8 blocks.
        super("minecraft:player", 0, 0, 0, 0.6F, 1.9F);
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
