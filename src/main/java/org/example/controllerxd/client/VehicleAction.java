/*
 * Lists the vehicle controls that get their own bindings; each holds a translation key that
 * label() passes through I18n.m_118938_ on every call.
 */
package org.example.controllerxd.client;

import net.minecraft.client.resources.language.I18n;

public enum VehicleAction {
    THROTTLE("controllerxd.vehicle.throttle"),
    BRAKE_REVERSE("controllerxd.vehicle.brake_reverse"),
    FIRE("controllerxd.vehicle.fire"),
    AIM("controllerxd.vehicle.aim"),
    HANDBRAKE_ASCEND("controllerxd.vehicle.handbrake_ascend"),
    EXIT("controllerxd.vehicle.exit"),
    VEHICLE_INVENTORY("controllerxd.vehicle.inventory");

    private final String label;

    VehicleAction(String label) {
        this.label = label;
    }

    public String label() {
        return I18n.m_118938_(label);
    }
}
