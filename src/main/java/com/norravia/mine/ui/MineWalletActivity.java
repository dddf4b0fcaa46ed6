/*
 * Shows the logged-in user's wallet balance and opens the charge or deposit screens. The balance
 * is read once from AccountManager when the activity is created.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.charge.ui.ChargeActivity;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.util.FormatUtil;

public class MineWalletActivity extends BaseActivity {

    private TextView mTextViewMoney;
    private LinearLayout mLayoutCharge;
    private LinearLayout mLayoutDeposit;

    public static void launch(Context mContext) {
        Intent mIntent = new Intent(mContext, MineWalletActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a wallet screen is already in the task, the activities
        // above it are cleared instead of stacking a second copy.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);
        addBackHeaderView(this, R.id.bhv_nav, "我的钱包");
        initViews();
        // initViews must run first, because bindData and bindClick use the views it looks up.
        bindData();
        bindClick();
    }

    private void bindClick() {
        // Passes two empty strings and 3 as ChargeActivity's remaining launch arguments.
        mLayoutCharge.setOnClickListener(view -> ChargeActivity.launch(this, "", "", 3));
        mLayoutDeposit.setOnClickListener(view -> DepositStep1Activity.launch(this));
    }

    private void bindData() {
        // TextUtils.isEmpty is true for both null and "", so a missing balance leaves the layout's
        // default text. Otherwise the string is parsed before formatting, so "12.5" becomes 12.5,
        // and a non-numeric value makes parseDouble throw.
        if (!TextUtils.isEmpty(AccountManager.getAccountManager().getUser().money)) {
            mTextViewMoney.setText(FormatUtil.formatMoney(Double.parseDouble(AccountManager.getAccountManager().getUser().money)));
        }
    }

    private void initViews() {
        mTextViewMoney = findView(this, R.id.tv_mw_money);
        mLayoutCharge = findView(this, R.id.ll_mw_charge);
        mLayoutDeposit = findView(this, R.id.ll_mw_deposit);
    }
}
