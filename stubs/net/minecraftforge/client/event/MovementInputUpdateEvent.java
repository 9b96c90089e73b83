// Stand-in for Forge's movement input event, fired each client tick after the input is built.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;

public class MovementInputUpdateEvent {
    private final Input input;

    public MovementInputUpdateEvent(Input input) {
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}
