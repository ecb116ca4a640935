package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cart row. Items come from the cart response and are also stored as JSON in the local cart
 * (LocalPreferences "SHOPPING_CART"). Two items are equal when their productId is equal, so the
 * local cart keeps one entry per product and adds or subtracts quantities on it.
 * <p>
 * The cart screens also use this class for their shop header (viewType 2) and shop total (viewType
 * 3) rows; an item from the server keeps viewType 1.
 */
public class CartItem {

    @SerializedName("productId")
    @Expose
    public String productId;
    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("productPrice")
    @Expose
    public String productPrice;
    @SerializedName("currency")
    @Expose
    public String currency;
    @SerializedName("shopId")
    @Expose
    public String shopId;
    /**
     * Null on header and total rows, which carry no quantity.
     */
    @SerializedName("quantity")
    @Expose
    public Integer quantity;
    @SerializedName("maxQuantity")
    @Expose
    public int maxQuantity;
    @SerializedName("imageName")
    @Expose
    private String imageName;
    @SerializedName("soldBy")
    @Expose
    private String soldBy;
    @SerializedName("shipping_charge")
    @Expose
    private String shipping_charge;
    @SerializedName("totalPrice")
    @Expose
    private float totalPrice;
    @SerializedName("viewType")
    @Expose
    private int viewType = 1;

    public CartItem() {
    }

    /**
     * Adds the other item's quantity to this one.
     */
    public void add(CartItem other) {
        quantity = valueOf(quantity) + valueOf(other.quantity);
    }

    /**
     * Takes the other item's quantity off this one.
     */
    public void subtract(CartItem other) {
        quantity = valueOf(quantity) - valueOf(other.quantity);
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShopId() {
        return shopId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getImageName() {
        return imageName;
    }

    public String getSoldBy() {
        return soldBy;
    }

    public void setSoldBy(String soldBy) {
        this.soldBy = soldBy;
    }

    public String getShipping_charge() {
        return shipping_charge;
    }

    public void setShipping_charge(String shipping_charge) {
        this.shipping_charge = shipping_charge;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CartItem)) return false;
        String otherId = ((CartItem) o).productId;
        return productId == null ? otherId == null : productId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return productId == null ? 0 : productId.hashCode();
    }

    @Override
    public String toString() {
        return "CartItem{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", currency='" + currency + '\'' +
                ", shopId='" + shopId + '\'' +
                ", quantity=" + quantity +
                ", maxQuantity=" + maxQuantity +
                ", viewType=" + viewType +
                '}';
    }
}
