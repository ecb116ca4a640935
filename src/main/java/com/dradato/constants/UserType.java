/*
 * Account roles that toString prints as numeric codes; the codes don't follow declaration order,
 * so USER prints as "4" and DRIVER as "3".
 */
package com.dradato.constants;

public enum UserType {
    USER("4"),
    DRIVER("3"),
    SELLER("5"),
    COMPANY_ADMIN("6"),
    COMPANY_MANAGER("7");

    private String text;

    UserType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
