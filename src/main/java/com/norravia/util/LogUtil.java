/*
 * Sends error and debug messages to Android's log under one tag that callers can change, and drops
 * all output once setIsDev(false) is called. Null messages are logged as the text "null".
 */
package com.norravia.util;

import android.util.Log;

public class LogUtil {
    /**
     * Starts as true, so logging is on until a caller turns it off.
     */
    private static boolean isDev = true;
    private static String TAG = "KKK";

    public static void e(String msg) {
        if (isDev) {
            Log.e(TAG, verify(msg));
        }
    }

    public static void d(String msg) {
        if (isDev) {
            Log.d(TAG, verify(msg));
        }
    }

    private static String verify(String msg) {
        if (msg == null) {
            return "null";
        } else {
            return msg;
        }
    }

    public static void setIsDev(boolean isDev) {
        LogUtil.isDev = isDev;
    }

    public static void setTAG(String TAG) {
        LogUtil.TAG = TAG;
    }
}
