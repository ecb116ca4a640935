/*
 * Public-field holder for a product's id, name and image URL, whose toString returns just the
 * name.
 */
package com.dradato.ui.user.bean;

public class ProductVariant {
    public String productId;
    public String productName;
    public String imageUrl;

    public ProductVariant() {

    }

    public ProductVariant(String productName){
        this.productName = productName;
    }


    @Override
    public String toString() {
        return productName;
    }
}
