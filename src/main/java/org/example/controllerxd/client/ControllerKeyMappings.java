/*
 * Registers one client-side key mapping, F7 by default in the controllerxd category, on the mod
 * event bus when RegisterKeyMappingsEvent fires; consumeToggleInputModeClick reports on that same
 * static instance.
 */
package org.example.controllerxd.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "controllerxd", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ControllerKeyMappings {
    /**
     * The UNIVERSAL conflict context makes the mapping count in every input context.
     */
    private static final KeyMapping TOGGLE_INPUT_MODE = new KeyMapping(
        "key.controllerxd.toggle_input_mode",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_F7,
        "key.categories.controllerxd"
    );

    private ControllerKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_INPUT_MODE);
    }

    /**
     * Returns the result of m_90859_ on the single mapping registered in onRegister.
     */
    public static boolean consumeToggleInputModeClick() {
        return TOGGLE_INPUT_MODE.m_90859_();
    }
}
