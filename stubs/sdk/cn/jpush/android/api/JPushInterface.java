/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api), which can't be had here.
 * There is no push server: init registers nothing and no push ever arrives; the calls only log.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "init " + context.getPackageName() + ": no push service here");
        }
    }
}
