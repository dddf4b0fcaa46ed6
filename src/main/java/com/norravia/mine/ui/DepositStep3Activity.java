/*
 * Final step of a withdrawal: it receives the account, account name and amount as intent extras
 * from launch and asks for the user's password. It then sends all four, with the current user's
 * id, through MineHttpProxy. A status of "1" opens the result screen, deducts the amount from the
 * locally cached user balance and asks AccountManager to update. The proxy is created on first use
 * and reused for the activity's lifetime.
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
import com.norravia.login.bean.User;
import com.norravia.mine.MineHttpProxy;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DepositStep3Activity extends BaseActivity {

    private MineHttpProxy mineHttpProxy;

    private TextView mTextViewNext;
    private EditText mEditTextPwd;

    /**
     * The extras are read back by these same keys in bindClick only when the button is tapped, so
     * the key strings in both places must match.
     */
    public static void launch(Context mContext, String alipay, String alipayName, String money) {
        Intent intent = new Intent(mContext, DepositStep3Activity.class);
        intent.putExtra("alipay", alipay);
        intent.putExtra("alipayName", alipayName);
        intent.putExtra("money", money);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deposit_step3);

        addBackHeaderView(this, R.id.bhv_nav, "提现");

        initViews();

        bindClick();
    }

    private void bindClick() {
        mTextViewNext.setOnClickListener(v -> {
            // The password is trimmed, so whitespace-only input counts as empty and no request is
            // sent.
            String pwd = mEditTextPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请输入您的账户密码");
            } else {
                String alipay = getIntent().getStringExtra("alipay");
                String alipayName = getIntent().getStringExtra("alipayName");
                String money = getIntent().getStringExtra("money");

                deposit(alipay, alipayName, money, pwd);
            }
        });
    }

    private void deposit(String alipay, String alipayName, String money, String pwd) {
        // The request runs on a new thread and the result arrives on the main thread, where the
        // toast and screen launch happen. Any status other than "1" only shows the server's
        // message.
        asyncRequest(() -> getMineHttpProxy().deposit(AccountManager.getAccountManager().getUser().u_id,
                alipay, alipayName, money, pwd)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    showToast(r.msg);
                    if ("1".equals(r.status)) {
                        DepositResultActivity.launch(this);
                        updateAccount(money);
                    }
                }, e -> handleError(e)));
    }

    private void updateAccount(String money) {
        //更新额度信息
        User user = AccountManager.getAccountManager().getUser();
        // The amount is multiplied by 100 before subtracting: a balance of "1000" and an amount of
        // "5" leave 1000 - 500 = 500.0, stored back as "500.0". A non-numeric balance or amount
        // makes parseDouble throw NumberFormatException.
        double moneyleft = Double.parseDouble(AccountManager.getAccountManager().getUser().money) - 100 * Double.parseDouble(money);
        user.money = String.valueOf(moneyleft);
        AccountManager.getAccountManager().localUpdate(user);
        AccountManager.getAccountManager().update();
    }

    private void initViews() {
        mEditTextPwd = findView(this, R.id.etv_ds3_pwd);
        mTextViewNext = findView(this, R.id.tv_act_next);
    }

    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
}
