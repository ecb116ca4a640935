/*
 * Callbacks a cart screen's host receives: total price text, saving, updating, selecting or
 * cancelling a card, an address with an add-or-edit flag, checkout with a delivery preference, an
 * empty cart and a product validation response.
 */
package com.dradato.ui.user.cartscreen;

import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.ui.user.CardDetails;
import com.dradato.ui.user.DAddress;

public interface ICartApp {
    public void setTotalPrice(String item);
    public void saveCard(CardDetails cardDetails);
    public void cancelAddCard();
    public void doCheckout(String DeliveryPreference);
    void addUpdateCard(CardDetails cardDetails);
    void cardSelected(CardDetails cardDetails);
    void onCartEmpty();
    void setAddress(DAddress address,boolean isAddEdit);
    void validationResponse(ValidateProductsResponse validateProductsResponse);
}
