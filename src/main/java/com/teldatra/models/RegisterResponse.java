/*
 * Registration reply that carries every login field plus the verification_id sent back with it.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends LoginResponse
{
    @SerializedName("verification_id")
    public String verificationId;
}
