/*
 * Confirmation screen that ChargeActivity opens after a successful charge started from the wallet.
 * It shows the result layout under a back header, and its acknowledge button simply finishes the
 * screen.
 */
package com.norravia.charge.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;

public class ChargeResultActivity extends BaseActivity {
    public static void launch(Context mContext) {
        Intent intent = new Intent(mContext, ChargeResultActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_result);

        addBackHeaderView(this, R.id.bhv_nav, "充值");

        // No result is returned to the caller; finishing just pops this screen.
        findView(this, R.id.tv_act_know).setOnClickListener(v -> finish());
    }
}
