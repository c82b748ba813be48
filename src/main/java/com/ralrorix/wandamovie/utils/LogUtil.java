/*
 * Forwards to android.util.Log at info, debug and error level, prefixing each tag with
 * "[wandamovie]"; the error overload taking a Throwable uses the tag unprefixed.
 */
package com.ralrorix.wandamovie.utils;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String message) {
        Log.i("[wandamovie]" + tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d("[wandamovie]" + tag, message);
    }

    public static void error(String tag, String message) {
        Log.e("[wandamovie]" + tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

}
