/*
 * Carries one cart change to observers: the affected item and a code for added, removed or
 * changed.
 */
package com.dradato.ui.user.cart;

import com.dradato.ui.user.CartItem;

public class ShoppingCartEvent
{
    public CartItem item;
    public int eventType;
    /**
     * The no-argument constructor leaves eventType at 0, which matches none of these codes.
     */
    public static final int ADDED_ITEM=1,REMOVED_ITEM=2,CHANGED_ITEM=3;
    public ShoppingCartEvent()
    {
    }
    public ShoppingCartEvent(CartItem theItem, int EventType)
    {
        item=theItem;
        eventType=EventType;
    }
    public String toString()
    {
        return "ShoppingCartEvent{" +
                "item=" + item +
                ", eventType=" + eventType +
                '}';
    }
}
