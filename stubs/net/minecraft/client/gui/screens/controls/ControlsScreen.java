// Stand-in for Minecraft's Controls options screen, with its Done button back to the last screen.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends Screen {
    private final Screen lastScreen;

    public ControlsScreen(Screen lastScreen, Options options) {
        super(Component.m_237113_("Controls"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        // Only the Done button is added, whereas Minecraft's Controls screen also has mouse
        // settings and key binds buttons.
        m_142416_(Button.builder(Component.m_237113_("Done"), b -> m_7379_())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void m_7379_() {
        f_96541_.setScreen(lastScreen);
    }
}
