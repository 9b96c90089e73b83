// Stand-in for Forge's mod loading context: keeps each config spec a mod registers, under the
// file name the host gives it (<modid>-<type>.toml), for the server to read when it starts.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** The mod being constructed; set by the launcher. */
    public String activeModId = "";
    public final Map<String, ForgeConfigSpec> serverConfigs = new LinkedHashMap<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        // Other types are dropped here, while Forge registers every type.
        if (type == ModConfig.Type.SERVER) {
            serverConfigs.put(activeModId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml", spec);
        }
    }
}
