/*
 * Plain stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), whose push service
 * can't be had here. It keeps what the app hands it: the alias is stored in the app's
 * SharedPreferences file "jpush" (key "alias") and removed again by deleteAlias. No network.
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
            Log.d("JPushInterface", "init " + context.getPackageName());
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().remove("alias").commit();
    }
}
