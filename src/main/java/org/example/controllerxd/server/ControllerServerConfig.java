/*
 * Builds the server config spec under the section controllerxd; all three values are assigned in
 * the static block before SPEC is built, and callers read them with get().
 */
package org.example.controllerxd.server;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ControllerServerConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENFORCE_AIM_ASSIST;
    public static final ForgeConfigSpec.IntValue AIM_ASSIST_LEVEL;
    public static final ForgeConfigSpec.IntValue RESYNC_TICKS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("controllerxd");

        ENFORCE_AIM_ASSIST = b
                .comment("Force clients to use server-defined aim assist level.")
                .define("enforceAimAssist", true);

        AIM_ASSIST_LEVEL = b
                .comment("Aim assist level imposed by server: 1..10")
                .defineInRange("aimAssistLevel", 5, 1, 10);

        // Interval in ticks from 20 to 1200 (20 * 60), default 100; at 20 ticks per second that is
        // one to sixty seconds.
        RESYNC_TICKS = b
                .comment("How often to resend policy to clients.")
                .defineInRange("aimAssistResyncTicks", 100, 20, 20 * 60);

        b.pop();
        SPEC = b.build();
    }

    private ControllerServerConfig() {}
}
