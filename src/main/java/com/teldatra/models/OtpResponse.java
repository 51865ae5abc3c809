/*
 * OTP call reply: api_status and api_error give the outcome, and user_id names the account.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

public class OtpResponse
{
    @SerializedName("api_status")
    public int apiStatus;
    @SerializedName("api_error")
    public String apiError;
    @SerializedName("user_id")
    public String userId;
}
