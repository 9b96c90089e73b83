// Stand-in for Mojang's account profile (part of the Minecraft host): a player's name and id.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
    public GameProfile(String name) {
        this(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }
}
