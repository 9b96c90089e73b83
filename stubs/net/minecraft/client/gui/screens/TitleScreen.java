// Stand-in for Minecraft's title screen, open before a world is joined; Escape does not close it.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Title screen"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
