// Stand-in for Minecraft's font: a fixed 6 px advance per character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        // A flat 6 px per character; Minecraft measures each glyph.
        return text.length() * 6;
    }
}
