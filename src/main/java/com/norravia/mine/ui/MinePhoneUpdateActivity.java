/*
 * Completes a phone number change by sending the verification code the user typed, together with
 * the new number and the account's u_id. The number is not typed here; launch passes it in the
 * "phone" extra, which updatePhone reads back when the button is pressed. On status "1" it opens
 * MineInfoActivity and closes itself; the server message is shown in every response case. The
 * proxy is created lazily on first use.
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
import com.norravia.mine.MineHttpProxy;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MinePhoneUpdateActivity extends BaseActivity {

    private MineHttpProxy mineHttpProxy;

    public static void launch(Context mContext, String phone) {
        Intent intent = new Intent(mContext, MinePhoneUpdateActivity.class);
        // The "phone" key must match the one read in updatePhone, or the number arrives as null.
        intent.putExtra("phone", phone);
        mContext.startActivity(intent);
    }

    private EditText mEditTextCode;
    private TextView mBtnActNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_phone_update);
        addBackHeaderView(this, R.id.bhv_nav, "修改手机号");
        initViews();
        bindClick();
    }

    private void bindClick() {
        mBtnActNext.setOnClickListener(v -> updatePhone());
    }


    private void updatePhone() {
        // The number is not checked again here; it is whatever the previous screen passed.
        String phone = getIntent().getStringExtra("phone");
        String code = mEditTextCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码");
        } else {
            // Work runs on a new thread and results come back on the main thread, so the screen
            // changes and toast happen on the UI thread.
            asyncRequest(() -> getMineHttpProxy().updatePhone(AccountManager.getAccountManager().getUser().u_id, phone, code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                                if ("1".equals(r.status)) {
                                    MineInfoActivity.launch(this);
                                    // Finishing after opening MineInfoActivity keeps back
                                    // navigation from returning to code entry.
                                    finish();
                                }
                                showToast(r.msg);
                            },
                            e -> handleError(e)
                    ));
        }
    }


    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }


    private void initViews() {
        mEditTextCode = findView(this, R.id.etv_mp_code);
        mBtnActNext = findView(this, R.id.tv_act_sure);
    }
}
