// Stand-in for Minecraft's screen: its widgets, focus, clicks, keys and typed text. Members that the
// files call under both names have one body, in the numbered one; the readable name hands on, so an
// override runs whichever name the caller used.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    /** minecraft */
    public Minecraft f_96541_;
    /** font */
    public Font f_96547_;
    /** width and height, each set with its numbered twin */
    public int width;
    public int height;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.font;
        this.width = f_96543_ = width;
        this.height = f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public void addWidget(AbstractWidget widget) {
        m_142416_(widget);
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
        focused = null;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    /** tick */
    public void m_86600_() {
    }

    /** render: widgets draw no text of their own here; the launcher lists them instead. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
        // One flat fill here; Minecraft draws a gradient in a world and a dirt background outside
        // one.
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** keyPressed: Escape closes, Tab moves the focus (Shift+Tab back), other keys go to the focus. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        if (keyCode == 258) {
            List<AbstractWidget> focusable = children.stream().filter(w -> w.f_93623_).toList();
            if (!focusable.isEmpty()) {
                int step = (modifiers & 1) != 0 ? -1 : 1;
                int at = focusable.indexOf(focused);
                int next = at < 0 ? (step > 0 ? 0 : focusable.size() - 1) : Math.floorMod(at + step, focusable.size());
                setFocused(focusable.get(next));
            }
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char character, int modifiers) {
        return focused != null && focused.charTyped(character, modifiers);
    }

    /** mouseClicked: the first widget that takes the click gets the focus. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                if (children.contains(widget)) {
                    setFocused(widget);
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return m_6375_(mouseX, mouseY, button);
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Minecraft hands the release to the widget under the mouse; here it goes to the focused
        // one.
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return m_6348_(mouseX, mouseY, button);
    }

    /** mouseMoved */
    public void m_94757_(double mouseX, double mouseY) {
    }

    public void mouseMoved(double mouseX, double mouseY) {
        m_94757_(mouseX, mouseY);
    }

    /** onClose: back to the game, or to the title screen outside a world. */
    public void m_7379_() {
        f_96541_.setScreen(null);
    }
}
