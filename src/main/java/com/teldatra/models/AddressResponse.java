/*
 * Address call reply carrying two status sets: status with message, and api_status with api_error.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

public class AddressResponse
{
    public int status;
    public String message;
    @SerializedName("api_status")
    public int apiStatus;
    @SerializedName("api_error")
    public String apiError;
}
