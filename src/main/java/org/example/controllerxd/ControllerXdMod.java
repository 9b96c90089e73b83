/*
 * Forge mod entry point; its constructor sets up the mod's network channel through
 * ControllerXdNetwork and registers ControllerServerConfig.SPEC as a server-type config with the
 * loading context.
 */
package org.example.controllerxd;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.example.controllerxd.network.ControllerXdNetwork;
import org.example.controllerxd.server.ControllerServerConfig;
import org.slf4j.Logger;

@Mod(ControllerXdMod.MOD_ID)
public final class ControllerXdMod {
    public static final String MOD_ID = "controllerxd";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ControllerXdMod() {
        ControllerXdNetwork.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ControllerServerConfig.SPEC);
    }
}
