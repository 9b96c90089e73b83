// Stand-in for Minecraft's client world: present once the local player has joined.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
