// Stand-in for Minecraft's entity: a typed body with a position, a box, a rotation and a vehicle.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    /** tickCount */
    public int f_19797_;
    public final String typeId;
    private final double x;
    private final double y;
    private final double z;
    private final float width;
    private final float height;
    private float yRot;
    private float xRot;
    private Entity vehicle;

    public Entity(String typeId, double x, double y, double z, float width, float height) {
        this.typeId = typeId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Mouse-style turning: 0.15 degree per unit, pitch held to straight up or down. */
    public void turn(double yaw, double pitch) {
        // Minecraft also moves the previous-tick rotation and tells the vehicle; this stub does
        // neither.
        xRot = Mth.clamp(xRot + (float) pitch * 0.15F, -90F, 90F);
        yRot += (float) yaw * 0.15F;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isShiftKeyDown() {
        return false;
    }

    public boolean isAlive() {
        return true;
    }

    /**
     * This is always true here, while Minecraft's base entity gives false.
     */
    public boolean isPickable() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public float getBbHeight() {
        return height;
    }

    /** Eyes sit at 85 % of the body's height. */
    public Vec3 getEyePosition() {
        return new Vec3(x, y + height * 0.85F, z);
    }
}
