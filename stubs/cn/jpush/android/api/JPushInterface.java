/*
 * Stand-in for the JPush Android SDK (not served by any registry; no push service is rebuilt):
 * setAlias keeps the alias for the app and logs it, with no server and no network.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("JPush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Log.i("JPush", "setAlias " + sequence + ": " + alias);
    }
}
