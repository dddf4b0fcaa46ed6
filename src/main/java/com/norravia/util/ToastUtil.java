/*
 * Shows a short toast centred on screen, and does nothing when the message is null or empty or the
 * context is null.
 */
package com.norravia.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context mContext, String msg) {
        if (!TextUtils.isEmpty(msg) && mContext != null) {
            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
