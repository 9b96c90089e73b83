// Stand-in for Minecraft's pause menu, with its "Back to Game" button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * showPauseMenu is ignored; the button is always added.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237113_("Game Menu"));
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.builder(Component.m_237113_("Back to Game"), b -> m_7379_())
                .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
    }
}
