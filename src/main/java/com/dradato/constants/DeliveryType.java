/*
 * Two delivery kinds whose toString returns a display label, such as "Sales", rather than the
 * constant's name.
 */
package com.dradato.constants;

public enum DeliveryType {
    NORMAL("Normal"),
    SALES("Sales");

    private String text;

    DeliveryType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
