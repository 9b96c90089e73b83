// Stand-in for Minecraft's text field: a value up to a maximum length, typed into while focused,
// with Backspace deleting the last character; each change is handed to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder = text -> {
    };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setValue */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(value);
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        // The responder runs here even when nothing is cut; Minecraft calls it only when the value
        // shrinks.
        m_94144_(value);
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** tick: only the blinking cursor moves on a tick, and the stand-in draws no cursor. */
    public void m_94120_() {
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!m_93696_() || character < ' ' || character == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            m_94144_(value + character);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
        }
        return true;
    }
}
