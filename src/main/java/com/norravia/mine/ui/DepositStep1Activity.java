/*
 * First step of a withdrawal: the user enters an Alipay account and real name. The screen fills
 * these in from the last cached values. On Next, both fields are checked, the pair is cached
 * through the lazily created cache proxy, and step 2 opens with them as extras.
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
import com.norravia.mine.MineCacheProxy;
import com.norravia.mine.bean.AlipayAccount;

public class DepositStep1Activity extends BaseActivity {
    private EditText mEditTextAccount;
    private EditText mEditTextName;
    private TextView mTextViewNext;

    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext, DepositStep1Activity.class));
    }

    private MineCacheProxy mineCacheProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_step1);

        addBackHeaderView(this, R.id.bhv_nav, "提现");

        initViews();

        // Has to run after initViews(), since it writes into the edit texts found there.
        bindData();

        bindClick();
    }

    private void bindClick() {
        mTextViewNext.setOnClickListener(view -> {
            String account = mEditTextAccount.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast("请输入支付宝账号");
                return;
            }
            String name = mEditTextName.getText().toString().trim();
            // Names shorter than two characters after trimming are turned down with the same
            // message as an empty one.
            if (TextUtils.isEmpty(name) || name.length() < 2) {
                showToast("请填写真实姓名");
                return;
            }

            // The pair is cached before step 2 opens, so the fields are filled in on the next
            // visit.
            AlipayAccount alipayAccount = new AlipayAccount();
            alipayAccount.account = account;
            alipayAccount.name = name;
            getMineCacheProxy().cacheAlipay(alipayAccount);

            DepositStep2Activity.launch(this, account, name);
        });
    }

    private void bindData() {
        AlipayAccount alipayAccount = getMineCacheProxy().loadCachedAccount();
        // A null result means nothing is cached yet, so the fields stay empty.
        if (alipayAccount != null) {
            mEditTextAccount.setText(alipayAccount.account);
            mEditTextName.setText(alipayAccount.name);
        }
    }

    private void initViews() {
        mEditTextAccount = findView(this, R.id.etv_ds1_account);
        mEditTextName = findView(this, R.id.etv_ds1_name);
        mTextViewNext = findView(this, R.id.tv_act_next);
    }

    /**
     * Built on the first call. bindData() is the first to trigger this, during onCreate().
     */
    public MineCacheProxy getMineCacheProxy() {
        if (mineCacheProxy == null) {
            mineCacheProxy = createCacheProxy(MineCacheProxy.class);
        }
        return mineCacheProxy;
    }
}
