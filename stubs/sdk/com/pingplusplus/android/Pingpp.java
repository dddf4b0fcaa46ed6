/*
 * Stand-in for the Ping++ payment SDK, which no registry serves. It opens PaymentActivity, which
 * answers every payment as unpaid; no money moves.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 2001;

    public static void createPayment(Activity activity, String data) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", data), REQUEST_CODE_PAYMENT);
    }
}
