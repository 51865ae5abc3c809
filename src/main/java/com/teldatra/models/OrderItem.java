/*
 * Order row that keeps every value as display text, ready for OrderHistoryAdapter to print.
 */
package com.teldatra.models;

public class OrderItem
{
    public String orderId;
    public String name;
    public String quantity;
    public String price;

    public OrderItem(String orderId, String name, String quantity, String price) {
        this.orderId = orderId;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
    }
}
