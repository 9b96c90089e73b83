// Stand-in for Forge's screen events: after a screen is initialised, and after it is rendered.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public class ScreenEvent {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        public static class Post extends Init {
            private final Consumer<AbstractWidget> add;

            public Post(Screen screen, Consumer<AbstractWidget> add) {
                super(screen);
                this.add = add;
            }

            public void addListener(AbstractWidget widget) {
                add.accept(widget);
            }
        }
    }

    public static class Render extends ScreenEvent {
        private final GuiGraphics graphics;

        protected Render(Screen screen, GuiGraphics graphics) {
            super(screen);
            this.graphics = graphics;
        }

        public GuiGraphics getGuiGraphics() {
            return graphics;
        }

        /**
         * Carries no mouse position or partial tick, unlike Forge's Render.Post.
         */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics graphics) {
                super(screen, graphics);
            }
        }
    }
}
