/*
 * Turns raw bytes into standard Base64 text with Android's Base64 class.
 */
package com.teldatra.supports;

import android.util.Base64;

public class Base64Encoder {

    public static String encode(byte[] bytes) {
        // One line, no breaks: the result is sent as a form field
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
