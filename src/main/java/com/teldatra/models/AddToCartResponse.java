/*
 * Reply to an add-to-cart call: a numeric status plus a message.
 */
package com.teldatra.models;

public class AddToCartResponse
{
    public int status;
    public String message;
}
