// Stand-in for Minecraft's movement input, rebuilt from the movement keys every client tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /**
     * Minecraft's keyboard input also scales both impulses down while sneaking, but this stub
     * never does.
     */
    public void tick(Options options) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        forwardImpulse = up == down ? 0F : up ? 1F : -1F;
        leftImpulse = left == right ? 0F : left ? 1F : -1F;
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }
}
