package standin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Test helper: one launcher per JVM, driven with launcher commands; returns what they printed. */
public final class Session {
    /**
     * Every launcher line prints here; take() empties it, so each call returns only what its own
     * lines printed.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Launcher launcher;
    public final Path gameDir;
    public final String bootOutput;

    public Session(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        this.launcher = new Launcher(gameDir, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        launcher.boot();
        // Taken now so the first run() does not repeat the boot log.
        bootOutput = take();
    }

    public String run(String... lines) {
        for (String line : lines) {
            launcher.execute(line);
        }
        return take();
    }

    /** The line of the last output that starts with the prefix. */
    public String line(String output, String prefix) {
        // Several matches keep the last; none gives an empty string.
        return output.lines().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).orElse("");
    }

    public Launcher launcher() {
        return launcher;
    }

    private String take() {
        String text = buffer.toString(StandardCharsets.UTF_8);
        buffer.reset();
        return text;
    }
}
