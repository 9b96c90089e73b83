// Stand-in for Forge's key conflict contexts: where a key mapping may fire.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
