/*
 * Order lifecycle stages whose toString gives the codes "1" to "6" in declaration order, so
 * SHIPPED prints as "3" rather than its name.
 */
package com.dradato.constants;

/*
1. Ordered 2. Packed  3.Shipped 4.Delivered 5.Failed 6.Refund
*/
public enum NOrderStatus {
    ORDERED("1"),
    PACKED("2"),
    SHIPPED("3"),
    DELIVERED("4"),
    FAILED("5"),
    REFUND("6");

    private String value;

    NOrderStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
