/*
 * Second step of a withdrawal: shows the user's balance and takes an amount. The Alipay account
 * and name arrive as extras from step 1. The amount is checked against a 5 minimum and the stored
 * balance. If it passes, those extras and the amount text as typed go on to step 3.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.util.FormatUtil;

public class DepositStep2Activity extends BaseActivity {
    private TextView mTextViewYue;
    private EditText mEditTextMoney;
    private TextView mTextViewNext;

    /**
     * The "alipay" and "alipayName" keys must match what bindClick() reads back.
     */
    public static void launch(Context mContext, String account, String name) {
        Intent intent = new Intent(mContext, DepositStep2Activity.class);
        intent.putExtra("alipay", account);
        intent.putExtra("alipayName", name);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_step2);

        addBackHeaderView(this, R.id.bhv_nav, "提现");

        initViews();

        bindData();

        bindClick();
    }

    private void bindClick() {

        mTextViewNext.setOnClickListener(view -> {
            String moneyStr = mEditTextMoney.getText().toString().trim();
            if (TextUtils.isEmpty(moneyStr)) {
                showToast("请填写提现金额");
                return;
            }
            double money;
            try {
                // Text like "1e2" also parses here, as 100.
                money = Double.parseDouble(moneyStr);
            } catch (NumberFormatException e) {
                // A decimal field still takes a lone "." as text.
                showToast("请输入正确的金额");
                return;
            }
            // 大于余额
            double yue= Double.parseDouble(AccountManager.getAccountManager().getUser().money);
            // Scales the amount by 100 before comparing. "4.99" gives 499, under 500, so it is
            // rejected. "5" gives exactly 500 and goes on.
            if (money*100<500){
                showToast("提现金额不能小于5元");
            }else if (Math.round(money*100)>yue){
                showToast("余额不足");
            }else{
                String alipay = getIntent().getStringExtra("alipay");
                String alipayName = getIntent().getStringExtra("alipayName");
                // Passes the original text, not the parsed double, so step 3 gets the amount
                // exactly as typed.
                DepositStep3Activity.launch(this, alipay, alipayName, moneyStr);
            }
        });
    }

    private void bindData() {
        mTextViewYue.setText("￥" + FormatUtil.formatMoney(Double.parseDouble(AccountManager.getAccountManager().getUser().money)));
    }


    private void initViews() {
        mTextViewYue = findView(this, R.id.tv_ds2_yue);
        mEditTextMoney = findView(this, R.id.etv_ds2_money);
        mTextViewNext = findView(this, R.id.tv_act_next);
    }
}
