/*
 * Lets the user request a verification message for a new phone number, the first step of changing
 * it. The entered number must be non-empty and must differ from the logged-in account's username
 * before MineHttpProxy.updatePhoneSendMsg is called. If the response status is "1",
 * MinePhoneUpdateActivity opens with that number so the code can be entered; the server's message
 * is shown in every response case.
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

public class MinePhoneCodeActivity extends BaseActivity {

    /**
     * Stays null until getMineHttpProxy first runs, then is reused for later requests.
     */
    private MineHttpProxy mineHttpProxy;

    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext, MinePhoneCodeActivity.class));
    }

    private EditText mEditTextPhone;
    private TextView mBtnActNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_phonecode);
        addBackHeaderView(this, R.id.bhv_nav, "修改手机号");
        // initViews must run before bindClick, because the listener is attached to mBtnActNext,
        // which is null until it is found.
        initViews();
        bindClick();
    }

    private void bindClick() {
        mBtnActNext.setOnClickListener(v -> sendCodeMessage());
    }


    private void sendCodeMessage() {
        String phone = mEditTextPhone.getText().toString().trim();
        // The account username is compared with the entered number, so typing the current number
        // is rejected without any request.
        String origin = AccountManager.getAccountManager().getUser().username;
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
        } else if (phone.equals(origin)) {
            showToast("新旧手机号不能一样");
        } else {
            // The request runs on a new thread and its result is delivered on the main thread, so
            // the launch and toast run on the UI thread; failures go to handleError.
            asyncRequest(() -> getMineHttpProxy().updatePhoneSendMsg(phone,"api_change_tel")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                                if ("1".equals(r.status)) {
                                    // Only status "1" moves on to code entry; any other status
                                    // just shows r.msg.
                                    MinePhoneUpdateActivity.launch(this, phone);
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
        mEditTextPhone = findView(this, R.id.etv_mp_phone);
        mBtnActNext = findView(this, R.id.tv_act_next);
    }
}
