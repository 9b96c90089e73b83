// Stand-in for the host program's launcher (Forge's mod loader plus a Minecraft client with its
// integrated server). It loads the mod from META-INF/mods.toml, registers its event subscribers,
// then reads one command a line and prints what a player would see. See the README for commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import org.example.controllerxd.client.ControllerConfigStore;
import org.example.controllerxd.client.ControllerScreenBridge;
import org.lwjgl.glfw.GLFW;

public final class Launcher {
    private static final List<String> PAD_BUTTONS = List.of("A", "B", "X", "Y", "LB", "RB", "BACK", "START",
            "GUIDE", "LS", "RS", "DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_LEFT");
    private static final List<String> PAD_AXES = List.of("LEFT_X", "LEFT_Y", "RIGHT_X", "RIGHT_Y", "LT", "RT");
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private static final long TICK_NANOS = 1_000_000_000L / 20;

    private final Path gameDir;
    private final PrintStream out;
    private Minecraft minecraft;
    private MinecraftServer server;
    private long lastFrameNanos;
    private long lastTickNanos;

    public Launcher(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        launcher.boot();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (echo && !line.isBlank()) {
                launcher.out.println("> " + line);
            }
            launcher.execute(line);
        }
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Loads each mod of META-INF/mods.toml, then starts the client and the integrated server. */
    public void boot() throws Exception {
        URL modsToml = Launcher.class.getResource("/META-INF/mods.toml");
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        Config toml = new TomlParser().parse(Files.readString(Path.of(modsToml.toURI())));
        List<Class<?>> classes = scanClasses(root);
        for (Config mod : toml.<List<Config>>get("mods")) {
            loadMod(mod.get("modId"), classes);
        }
        List<KeyMapping> registered = new ArrayList<>();
        EventBus.MOD.post(new RegisterKeyMappingsEvent(registered));
        minecraft = new Minecraft(gameDir.toFile(), new Options(registered));
        minecraft.setScreen(null);
        server = new MinecraftServer();
        server.out = out;
        server.start(gameDir);
    }

    private void loadMod(String modId, List<Class<?>> classes) throws Exception {
        I18n.loadLanguage(modId);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                ModLoadingContext.get().activeModId = modId;
                type.getConstructor().newInstance();
                out.println("Loaded mod " + modId + " (" + type.getName() + ")");
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(modId) || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            EventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? EventBus.MOD : EventBus.FORGE;
            int handlers = 0;
            for (Method method : type.getMethods()) {
                // Static @SubscribeEvent methods that do not take exactly one parameter are
                // skipped here without notice, unlike Forge's event bus, which throws an
                // IllegalArgumentException when registering such a handler.
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1) {
                    bus.register(method);
                    handlers++;
                }
            }
            out.println("Registered " + type.getName() + " on the " + subscriber.bus() + " bus (" + handlers + " handlers)");
        }
    }

    private static List<Class<?>> scanClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Launcher.class.getClassLoader()));
            }
        }
        return classes;
    }

    /** Runs one command line; what it shows is printed. Work queued for the client runs after it. */
    public void execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            run(words, trimmed);
        } catch (RuntimeException | InterruptedException e) {
            out.println("error: " + e);
        }
        minecraft.runTasks();
    }

    private void run(String[] words, String line) throws InterruptedException {
        String command = words[0].toLowerCase(Locale.ROOT);
        int count = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : 1;
        switch (command) {
            case "login" -> login(words[1], List.of(words).contains("op"), List.of(words).contains("owner"));
            case "respawn" -> server.respawn(player(words[1]));
            case "servertick" -> {
                for (int i = 0; i < count; i++) {
                    server.tick();
                }
            }
            case "run" -> {
                String commandLine = line.split("\\s+", 3)[2];
                ServerPlayer runner = words[1].equalsIgnoreCase("console") ? null : player(words[1]);
                CommandSourceStack source = runner == null ? server.createCommandSourceStack()
                        : new CommandSourceStack(server, words[1], runner.permissionLevel, runner);
                server.performCommand(source, commandLine);
            }
            case "pad" -> {
                GLFW.padConnected = words[1].equalsIgnoreCase("on");
                Arrays.fill(GLFW.PAD_BUTTONS, false);
                Arrays.fill(GLFW.PAD_AXES, 0F);
            }
            case "press", "release" -> GLFW.PAD_BUTTONS[padButton(words[1])] = command.equals("press");
            case "axis" -> GLFW.PAD_AXES[index(PAD_AXES, words[1])] = Float.parseFloat(words[2]);
            case "frame" -> {
                for (int i = 0; i < count; i++) {
                    frame();
                }
            }
            case "wait" -> {
                long until = System.nanoTime() + Long.parseLong(words[1]) * 1_000_000L;
                while (System.nanoTime() < until) {
                    frame();
                    if (System.nanoTime() - lastTickNanos >= TICK_NANOS) {
                        lastTickNanos = System.nanoTime();
                        minecraft.tick();
                    }
                }
            }
            case "tick" -> {
                for (int i = 0; i < count; i++) {
                    minecraft.tick();
                }
            }
            case "key" -> {
                keyDown(keyCode(words[1]));
                keyUp(keyCode(words[1]));
            }
            case "keydown" -> keyDown(keyCode(words[1]));
            case "keyup" -> keyUp(keyCode(words[1]));
            case "type" -> line.substring(words[0].length()).strip().chars().forEach(c -> minecraft.screen.charTyped((char) c, 0));
            case "click" -> click(words, line.substring(words[0].length()).strip());
            case "drag" -> {
                moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                minecraft.screen.mouseClicked(minecraft.mouseX, minecraft.mouseY, 0);
                moveMouse(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                // Only mouseMoved reaches the screen between press and release in this stub, so
                // widgets never get mouseDragged; Minecraft's mouse handler also calls the
                // screen's mouseDragged on a move while a button is held, which is what moves a
                // slider during a drag.
                minecraft.screen.mouseMoved(minecraft.mouseX, minecraft.mouseY);
                minecraft.screen.mouseReleased(minecraft.mouseX, minecraft.mouseY, 0);
            }
            case "open" -> minecraft.setScreen(switch (words[1]) {
                case "title" -> new TitleScreen();
                case "controls" -> new ControlsScreen(minecraft.screen, minecraft.options);
                case "pause" -> new PauseScreen(true);
                default -> throw new IllegalArgumentException("open title|controls|pause");
            });
            case "screen" -> printScreen();
            case "state" -> printState();
            case "keymapping" -> minecraft.options.addKeyMapping(new KeyMapping(words[1], InputConstants.Type.KEYSYM,
                    words.length > 2 ? keyCode(words[2]) : -1, "key.categories.misc"));
            case "hold" -> hold(words[1], words.length > 2 && words[2].equals("offhand"));
            case "ride" -> minecraft.player.setVehicle(words[1].equals("on")
                    ? new Entity("minecraft:boat", 0, 0, 0, 1.4F, 0.6F) : null);
            case "target" -> target(words);
            default -> out.println("unknown command: " + words[0]);
        }
    }

    private void login(String name, boolean op, boolean owner) {
        boolean local = minecraft.player == null;
        ServerPlayer player = server.login(name, op ? 4 : 0, owner, local);
        if (player == null) {
            return;
        }
        if (local) {
            minecraft.joinWorld(new LocalPlayer(player.m_36316_()));
        }
        out.println(name + " joined the game" + (local ? " (this client)" : ""));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** A frame at most every 1/60 s, as a game running at 60 frames per second. */
    private void frame() throws InterruptedException {
        long wait = lastFrameNanos + FRAME_NANOS - System.nanoTime();
        if (wait > 0) {
            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        lastFrameNanos = System.nanoTime();
        minecraft.frame();
    }

    /** A physical key press: in a menu it reaches the screen (and universal mappings), in game the mappings. */
    private void keyDown(int code) {
        GLFW.KEYS_DOWN.add(code);
        InputConstants.Key key = new InputConstants.Key(InputConstants.Type.KEYSYM, code);
        if (minecraft.screen != null) {
            // Left shift is the only modifier this stub reports to the screen; GLFW's key callback
            // sets the shift bit for either shift key, and also sets bits for control, alt and
            // super.
            int modifiers = GLFW.KEYS_DOWN.contains(GLFW.GLFW_KEY_LEFT_SHIFT) ? GLFW.GLFW_MOD_SHIFT : 0;
            minecraft.screen.keyPressed(code, 0, modifiers);
            KeyMapping.click(key, true);
            return;
        }
        KeyMapping.click(key);
        KeyMapping.set(key, true);
        if (code == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreen(new PauseScreen(true));
        }
    }

    private void keyUp(int code) {
        GLFW.KEYS_DOWN.remove(code);
        KeyMapping.set(new InputConstants.Key(InputConstants.Type.KEYSYM, code), false);
    }

    private void click(String[] words, String label) {
        double x;
        double y;
        if (words.length == 3 && words[1].matches("-?\\d+(\\.\\d+)?") && words[2].matches("-?\\d+(\\.\\d+)?")) {
            x = Double.parseDouble(words[1]);
            y = Double.parseDouble(words[2]);
        } else {
            AbstractWidget widget = minecraft.screen.children().stream()
                    .filter(w -> w.getMessage().getString().equalsIgnoreCase(label)).findFirst()
                    .or(() -> minecraft.screen.children().stream()
                            .filter(w -> w.getMessage().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT)))
                            .findFirst())
                    .orElseThrow(() -> new IllegalArgumentException("no widget labelled " + label));
            x = widget.getX() + widget.getWidth() / 2D;
            y = widget.getY() + widget.getHeight() / 2D;
        }
        moveMouse(x, y);
        Screen screen = minecraft.screen;
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    private void moveMouse(double x, double y) {
        minecraft.mouseX = (int) x;
        minecraft.mouseY = (int) y;
    }

    private void hold(String id, boolean offhand) {
        ItemStack stack = ItemStack.EMPTY;
        if (!id.equals("none")) {
            ResourceLocation itemId = ResourceLocation.parse(id);
            // A null result means the id is new, and the stub registry then registers a plain Item
            // under it during play. In Minecraft the item registry is a defaulted registry, so an
            // unknown id gives air, never null, and it is frozen after startup, so registering at
            // this point would fail.
            Item item = BuiltInRegistries.ITEM.get(itemId);
            stack = new ItemStack(item != null ? item : BuiltInRegistries.ITEM.register(itemId, new Item()), 1);
        }
        if (offhand) {
            minecraft.player.offHand = stack;
        } else {
            minecraft.player.mainHand = stack;
        }
    }

    private void target(String[] words) {
        if (words[1].equals("none")) {
            minecraft.hitResult = null;
            return;
        }
        LivingEntity entity = new LivingEntity(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), 0.6F, 1.95F);
        if (words.length > 5 && words[5].equals("hurt")) {
            entity.hurtTime = 10;
            minecraft.player.lastHurtMob = entity;
        }
        minecraft.hitResult = new EntityHitResult(entity);
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println("screen: none (in game)");
            return;
        }
        GuiGraphics graphics = minecraft.renderScreen();
        out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.children()) {
            String kind = widget instanceof EditBox ? "edit box" : widget instanceof AbstractSliderButton ? "slider" : "button";
            out.println("  [" + kind + (widget.f_93623_ ? "" : ", inactive") + (widget.m_93696_() ? ", focused" : "") + "] "
                    + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight()
                    + " \"" + widget.getMessage().getString() + "\""
                    + (widget instanceof EditBox box ? " value=\"" + box.m_94155_() + "\"" : ""));
        }
        graphics.drawn.forEach(drawn -> out.println("  drawn: " + drawn));
    }

    private void printState() {
        LocalPlayer player = minecraft.player;
        if (player != null) {
            out.printf(Locale.ROOT, "player %s: yaw %.2f pitch %.2f, forward %.2f left %.2f, hotbar slot %d, vehicle %s%n",
                    player.m_36316_().name(), player.getYRot(), player.getXRot(), player.input.forwardImpulse + 0F,
                    player.input.leftImpulse + 0F, player.getInventory().selected,
                    player.getVehicle() == null ? "none" : player.getVehicle().typeId);
            out.println("held: " + itemName(player.getMainHandItem()) + ", offhand " + itemName(player.getOffhandItem()));
        }
        List<String> down = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        for (KeyMapping mapping : minecraft.options.f_92059_) {
            if (mapping.isDown()) {
                down.add(mapping.m_90860_());
            }
            if (mapping.pendingClicks() > 0) {
                clicks.add(mapping.m_90860_() + " x" + mapping.pendingClicks());
            }
        }
        out.println("keys down: " + (down.isEmpty() ? "none" : String.join(", ", down)));
        out.println("pending clicks: " + (clicks.isEmpty() ? "none" : String.join(", ", clicks)));
        out.println("overlay: " + (minecraft.gui.overlayMessage() == null ? "none" : minecraft.gui.overlayMessage().getString()));
        out.println("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName())
                + ", system cursor " + (GLFW.cursorMode == GLFW.GLFW_CURSOR_HIDDEN ? "hidden"
                : GLFW.cursorMode == GLFW.GLFW_CURSOR_DISABLED ? "captured" : "shown"));
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            out.println("packets to " + online.m_36316_().name() + ": " + (online.received.isEmpty() ? "none" : String.join(", ", online.received)));
        }
        out.printf(Locale.ROOT, "client: server aim assist %s, level %d; look sensitivity %.2f%n",
                ControllerScreenBridge.isServerAimAssistEnforced() ? "enforced" : "not enforced",
                ControllerScreenBridge.getServerAimAssistLevel(),
                ControllerConfigStore.load(gameDir).lookSensitivity());
    }

    private static String itemName(ItemStack stack) {
        return stack.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    private static int padButton(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return PAD_BUTTONS.contains(upper) ? PAD_BUTTONS.indexOf(upper) : index(PAD_BUTTONS, "DPAD_" + upper);
    }

    private static int index(List<String> names, String name) {
        int index = names.indexOf(name.toUpperCase(Locale.ROOT));
        if (index < 0) {
            throw new IllegalArgumentException("unknown name " + name + ", expected one of " + names);
        }
        return index;
    }

    /** GLFW key codes: letters, digits, F1..F25 and a few named keys. */
    private static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.matches("[A-Z0-9]")) {
            return upper.charAt(0);
        }
        if (upper.matches("F\\d{1,2}")) {
            return 289 + Integer.parseInt(upper.substring(1));
        }
        return switch (upper) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "LEFT_SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case "LEFT_CONTROL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }
}
