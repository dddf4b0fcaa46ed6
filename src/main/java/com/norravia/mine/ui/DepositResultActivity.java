/*
 * Tells the user a withdrawal was sent. Its one button opens the wallet screen and closes this
 * one.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;

public class DepositResultActivity extends BaseActivity {
    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext,DepositResultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_result);

        addBackHeaderView(this, R.id.bhv_nav, "提现");
        // finish() runs after the wallet starts, so Back from the wallet does not come back here.
        findView(this, R.id.tv_act_know).setOnClickListener(view -> {
            MineWalletActivity.launch(this);
            finish();
        });
    }
}
