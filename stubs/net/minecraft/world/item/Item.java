// Stand-in for Minecraft's item type; its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
}
