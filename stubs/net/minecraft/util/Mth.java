// Stand-in for Minecraft's math helpers, under both the readable and the numbered names called.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return clamp(value, min, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return clamp(value, min, max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14107_(double value) {
        return floor(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int positiveModulo(int value, int divisor) {
        return Math.floorMod(value, divisor);
    }

    /** An angle brought into -180..180. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360F;
        if (wrapped >= 180F) {
            wrapped -= 360F;
        }
        if (wrapped < -180F) {
            wrapped += 360F;
        }
        return wrapped;
    }
}
