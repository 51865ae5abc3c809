/*
 * Auth reply that carries only a numeric status and a message.
 */
package com.teldatra.models;

public class UserAuthResponse
{
    public int status;
    public String message;
}
