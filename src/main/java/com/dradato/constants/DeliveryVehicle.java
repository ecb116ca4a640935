/*
 * Delivery vehicle kinds whose toString yields a lowercase code; TRUCK prints as "car", not
 * "truck".
 */
package com.dradato.constants;

public enum DeliveryVehicle {
    TRUCK("car"),
    BIKE("bike");
    private String val;

    DeliveryVehicle(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return this.val;
    }
}
