/*
 * Stand-in for the Ping++ payment screen: it always answers "cancel" (未支付), so no charge is
 * ever paid here.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel").putExtra("error_msg", "未支付").putExtra("extra_msg", ""));
        finish();
    }
}
