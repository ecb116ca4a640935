/*
 * Keeps the cart's items in a Vector and reports each change to registered observers as a
 * ShoppingCartEvent. Adding merges into an equal item already present, removing a quantity drops
 * the entry once its quantity reaches zero, and removeItemFromCart drops it outright. Each call
 * that finds work to do then marks the observable changed and notifies.
 */
package com.dradato.ui.user.cart;

import com.dradato.ui.user.CartItem;

import java.util.Observable;
import java.util.Vector;

public class ShoppingCart   extends Observable
{
    /**
     * Public and mutable, so code that edits it directly changes the cart without any event being
     * sent.
     */
    public Vector<CartItem> items;

    public ShoppingCart()
    {
        items = new Vector<CartItem>();
    }

    public void addItem(CartItem theItem)
    {
        // indexOf compares with equals, so a different CartItem object equal to a stored one
        // counts as the same entry.
        int itemIndex = items.indexOf(theItem);
        ShoppingCartEvent anEvent = new ShoppingCartEvent();
        if (itemIndex == -1)
        {
            // brand new item on the shopping cart
            items.addElement(theItem);
            anEvent.item = theItem;
            anEvent.eventType = ShoppingCartEvent.ADDED_ITEM;
        }
        else
        {
            // item the shopping cart sums
            // quantities
            CartItem existingItem = items.elementAt(itemIndex);
            existingItem.add(theItem);
            anEvent.item = existingItem;
            anEvent.eventType = ShoppingCartEvent.CHANGED_ITEM;

        }
        // notify all the observers
        setChanged();
        // Observable only notifies after setChanged, so without that call no observer would hear
        // of the change.
        notifyObservers(anEvent);
    }

    public void removeItem(CartItem theItem)
    {
        int itemIndex = items.indexOf(theItem);
        ShoppingCartEvent anEvent = new ShoppingCartEvent();
        if (itemIndex== -1)
            return;
        else
        {
            // never subtract more than the cart holds
            CartItem existingItem = items.elementAt(itemIndex);
            // Clamps the caller's own item, changing its quantity, e.g. 5 requested against 3 held
            // becomes 3 before subtract runs.
            if (theItem.quantity > existingItem.quantity)
                theItem.quantity = existingItem.quantity;
            existingItem.subtract(theItem);
            anEvent.item = existingItem;
            anEvent.eventType = ShoppingCartEvent.CHANGED_ITEM;
            if (existingItem.quantity == 0)
            {
                // remove from the items vector itself!
                items.removeElementAt(itemIndex);
                anEvent.eventType = ShoppingCartEvent.REMOVED_ITEM;
            }
        }
        // notify all the observers
        setChanged();
        notifyObservers(anEvent);
    }

    public void removeItemFromCart(CartItem theItem)
    {
        int itemIndex = items.indexOf(theItem);
        ShoppingCartEvent anEvent = new ShoppingCartEvent();
        if (itemIndex== -1)
            return;
        else
        {
            anEvent.item       = items.elementAt(itemIndex);
            items.removeElementAt(itemIndex);
            anEvent.eventType = ShoppingCartEvent.REMOVED_ITEM;
        }
        // notify all the observers
        setChanged();
        notifyObservers(anEvent);
    }

    public CartItem [] getItems()
    {
        CartItem [] returnItems = new CartItem[this.items.size()];
        items.copyInto(returnItems);
        return (returnItems);
    }

    public String toString()
    {
        return "ShoppingCart{" + "items=" + items + "} " + super.toString();
    }
}
