/*
 * Base64-encodes uid joined to characters 10 to 29 of accessSecret, which must hold at least 30
 * characters.
 */
package com.ralrorix.wandamovie.utils;

import android.util.Base64;

public class Base64Util {

    public static String encodeToString(String uid, String accessSecret) {
        String accessKey = uid
                + accessSecret.substring(10, 30);
        return Base64.encodeToString(accessKey.getBytes(), Base64.DEFAULT);
    }
}
