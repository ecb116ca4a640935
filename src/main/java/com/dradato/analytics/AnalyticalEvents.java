/*
 * Maps each analytics event to a lowercase snake_case name, which toString returns in place of the
 * constant's own name; for example, SET_ORDER yields set_order.
 */
package com.dradato.analytics;

public enum AnalyticalEvents{
    RIDE_SCREEN_OPEN("ride_screen_open"),
    SET_ORDER("set_order"),
    RECEIVER_ACCEPT_ORDER("receiver_accept_order"),
    RECEIVER_REJECT_ORDER("receiver_reject_order"),
    RECEIVER_CANCEL_ORDER("receiver_cancel_order"),
    SENDER_CANCEL_ORDER("sender_cancel_order"),
    DRIVER_CANCEL_ORDER("driver_cancel_order"),
    DRIVER_PICK_ORDER("driver_pick_order"),
    DRIVER_PICK_PACKAGE("driver_pick_package"),
    DRIVER_DELIVER_PACKAGE("driver_deliver_package");

    private final String text;

    AnalyticalEvents(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
