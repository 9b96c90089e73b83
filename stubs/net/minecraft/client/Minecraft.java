// Stand-in for Minecraft's client: game directory, options, HUD, window, the open screen, the
// local player and world, the crosshair target, the client thread's task queue, and the frame and
// tick that fire Forge's client events. Fields reached under two names are always set together.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import standin.EventBus;

public class Minecraft {
    /** The GUI size of a 1280x720 window at GUI scale 2. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static Minecraft instance;

    public final File gameDirectory;
    public final File f_91069_;
    public final Options options;
    public final Options f_91066_;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public LocalPlayer f_91074_;
    public ClientLevel level;
    public ClientLevel f_91073_;
    public Screen screen;
    public HitResult hitResult;
    public int mouseX;
    public int mouseY;
    private final Window window = new Window(1L);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(File gameDirectory, Options options) {
        this.gameDirectory = this.f_91069_ = gameDirectory;
        this.options = this.f_91066_ = options;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Opens a screen (the title screen for none outside a world), initialises it, fires Init.Post. */
    public void setScreen(Screen next) {
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        // The old screen is replaced without calling its removed(), which Minecraft calls before
        // switching.
        screen = next;
        if (next != null) {
            // Always sized 640x360 here; Minecraft uses the window's scaled size.
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
            EventBus.FORGE.post(new ScreenEvent.Init.Post(next, next::addWidget));
        }
    }

    /** setScreen */
    public void m_91152_(Screen next) {
        setScreen(next);
    }

    public void joinWorld(LocalPlayer localPlayer) {
        player = f_91074_ = localPlayer;
        level = f_91073_ = new ClientLevel();
        setScreen(null);
    }

    /** Queues work for the client thread. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }

    /** One frame: queued work, RenderTickEvent START, the open screen rendered, RenderTickEvent END. */
    public void frame() {
        runTasks();
        EventBus.FORGE.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        if (screen != null) {
            renderScreen();
        }
        EventBus.FORGE.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
    }

    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        Screen rendered = screen;
        rendered.m_88315_(graphics, mouseX, mouseY, 0F);
        EventBus.FORGE.post(new ScreenEvent.Render.Post(rendered, graphics));
        return graphics;
    }

    /** One client tick: the player's movement input is rebuilt and offered to mods, a rider holding
     *  sneak dismounts, the screen ticks. */
    public void tick() {
        EventBus.FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (player != null) {
            player.input.tick(options);
            EventBus.FORGE.post(new MovementInputUpdateEvent(player.input));
            if (player.input.shiftKeyDown) {
                player.setVehicle(null);
            }
        }
        if (screen != null) {
            screen.m_86600_();
        }
        EventBus.FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
