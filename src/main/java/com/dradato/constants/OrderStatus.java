/*
 * Order states that toString prints as digit strings from "0" for SET_ORDER to "9" for
 * ORDER_CANCEL_DRIVER, in declaration order; the three cancel states are told apart by sender,
 * receiver or driver.
 */
package com.dradato.constants;

public enum OrderStatus {
    SET_ORDER("0"),
    ORDER_ACCEPTED("1"),
    ORDER_REJECTED("2"),
    ORDER_PICKED("3"),
    ORDER_PICK_PACKAGE("4"),
    ORDER_DELIVERED("5"),
    ORDER_AUTO_CANCEL("6"),
    ORDER_CANCEL_SENDER("7"),
    ORDER_CANCEL_RECEIVER("8"),
    ORDER_CANCEL_DRIVER("9");

    private String text;

    OrderStatus(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
