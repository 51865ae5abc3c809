/*
 * Stores the logged-in user's session in the SharedPreferences file named teldaTra, opened in
 * private mode. The fragments read the login id from here to put in their requests. The getters
 * return "" or false when a key has never been set. Each setter opens its own edit and commits it
 * with apply.
 */
package com.teldatra.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager
{
    int mode = Context.MODE_PRIVATE;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

   /**
    * These are the key names in the preferences file. Renaming one means values saved under the
    * old key can no longer be read.
    */
   public String KEY_IS_LOGGED = "ISLOGGED",
            KEY_LOGIN_ID = "loginid",
            KEY_NAME = "name",
            KEY_EMAIL = "email",
            KEY_PHONE = "phone",
            KEY_USER_IMAGE = "user_image",
            KEY_FORGOT_PASSWORD = "forgot_password",
            KEY_S_RESPONSE = "s_response",
            KEY_ADDRESS_ID = "address_id";

    public SessionManager(Context context) {
        this.context = context;
        preferences = this.context
                    .getSharedPreferences("teldaTra", mode);

        editor = preferences.edit();
    }

    public String getLoginId() {
        return preferences.getString(KEY_LOGIN_ID,  "");
    }

    public void setLoginId(String userId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after a set already sees the new value.
        preferences.edit().putString(KEY_LOGIN_ID, userId).apply();
    }

    public void setLoggedIn(boolean loggedIn)
    {
        preferences.edit().putBoolean(KEY_IS_LOGGED, loggedIn).apply();
    }

    public String getPhone() {
        return preferences.getString(KEY_PHONE,  "");
    }

    public void setName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }
    public String getName() {
        return preferences.getString(KEY_NAME,  "");
    }

    public void setEmail(String email) {
        preferences.edit().putString(KEY_EMAIL, email).apply();
    }
    public String getEmail() {
        return preferences.getString(KEY_EMAIL,  "");
    }

    public void setPhone(String phone) {
        preferences.edit().putString(KEY_PHONE, phone).apply();
    }

    public String getSResponse() {
        return preferences.getString(KEY_S_RESPONSE,  "");
    }

    public void setSResponse(String sResponse) {
        preferences.edit().putString(KEY_S_RESPONSE, sResponse).apply();
    }

    public boolean isLoggedIn()
    {
        return preferences.getBoolean(KEY_IS_LOGGED, false);
    }

    public void clear()
    {
        // Removes every key, including ISLOGGED and loginid. After this, isLoggedIn returns false
        // and getLoginId returns "".
        preferences.edit().clear().apply();
    }
}
