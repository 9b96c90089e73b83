// Stand-in for Minecraft's in-game HUD: only the overlay message above the hotbar is kept.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        // Kept forever with a fixed colour; Minecraft clears it after a time and uses animateColor
        // to cycle its colour.
        this.overlayMessage = message;
    }

    public Component overlayMessage() {
        return overlayMessage;
    }
}
