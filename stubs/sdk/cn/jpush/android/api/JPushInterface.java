/*
 * Stand-in for the JPush push SDK, which no registry serves. It keeps the alias the app binds and
 * logs it; the push service's part, delivering broadcasts with these actions and extras, is
 * supplied by whoever sends them (a test, or adb).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The message's JSON payload. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static String alias;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.d("JPush", "alias: " + alias);
    }

    public static String getAlias() {
        return alias;
    }
}
