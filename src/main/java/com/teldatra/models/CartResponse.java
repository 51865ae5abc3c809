/*
 * Cart contents reply. cart_items maps to a list of items, each holding product_id, name and price
 * as strings.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartResponse
{
    public int status;
    public String message;
    @SerializedName("cart_items")
    public List<CartItem> cartItems;

    public static class CartItem {
        @SerializedName("product_id")
        public String productId;
        public String name;
        public String price;
    }
}
