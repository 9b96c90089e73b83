// Stand-in for Minecraft's living entity: held items, hurt time and the last mob it hurt.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    public int hurtTime;
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;
    public LivingEntity lastHurtMob;

    public LivingEntity(String typeId, double x, double y, double z, float width, float height) {
        super(typeId, x, y, z, width, height);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    /** The stand-in world has no blocks, so nothing stands between two entities. */
    public boolean hasLineOfSight(Entity other) {
        return true;
    }
}
