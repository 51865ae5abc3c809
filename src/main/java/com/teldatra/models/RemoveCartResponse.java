/*
 * Reply to removing a cart item: a numeric status and a message.
 */
package com.teldatra.models;

public class RemoveCartResponse
{
    public int status;
    public String message;
}
