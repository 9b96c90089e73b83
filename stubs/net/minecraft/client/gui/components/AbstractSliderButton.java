// Stand-in for Minecraft's slider: a value in 0..1; a click sets it from the position across the
// track (4 px inset each side), applies it when it changed, and updates the message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Dragging and the arrow keys leave the value alone here, unlike Minecraft's slider.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        double previous = f_93577_;
        f_93577_ = Mth.clamp((mouseX - (getX() + 4)) / (width - 8), 0D, 1D);
        if (previous != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();
}
