// Stand-in for Minecraft's crosshair hit result.
package net.minecraft.world.phys;

public abstract class HitResult {
}
