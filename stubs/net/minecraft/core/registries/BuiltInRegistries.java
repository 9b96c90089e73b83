// Stand-in for Minecraft's built-in registries; only items are used.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(new ResourceLocation("minecraft", "air"));

    private BuiltInRegistries() {
    }
}
