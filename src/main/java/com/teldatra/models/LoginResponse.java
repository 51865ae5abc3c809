/*
 * Login reply. Status 1 means success, and WithOutLogin then stores the login id, the names, the
 * phone and the email in the session.
 */
package com.teldatra.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse
{
    public int status;
    public String message;
    @SerializedName("login_id")
    public String loginId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String phone;
    public String email;
}
