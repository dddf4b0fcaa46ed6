/*
 * Lets a user set a new password after a phone code check, then sends them to login. launch()
 * passes the phone number and code in as Intent extras. jumpToNext() checks the typed password,
 * reads those extras back and calls the lazily built login proxy off the main thread. The reply is
 * handled on the main thread.
 */
package com.norravia.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.LoginHttpProxy;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdatePwdActivity extends BaseActivity {
    private EditText mEditTextPwd;
    private TextView mTextViewAct;

    /**
     * The "phone" and "code" extra keys here must match the ones jumpToNext() reads back.
     */
    public static void launch(@NonNull Context mContext,String phone,String code) {
        Intent intent=new Intent(mContext,UpdatePwdActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("code",code);
        mContext.startActivity(intent);
    }

    LoginHttpProxy loginHttpProxy = null;

    /**
     * Builds the proxy on first use and reuses it after, so repeat taps share one instance.
     */
    public LoginHttpProxy getLoginHttpProxy() {
        if (loginHttpProxy == null) {
            loginHttpProxy = createHttpProxy(LoginHttpProxy.class);
        }
        return loginHttpProxy;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);

        addBackHeaderView(this, R.id.bhv_nav, "更新密码");

        initViews();

        bindClick();
    }

    private void bindClick() {
        mTextViewAct.setOnClickListener(view -> jumpToNext());
    }

    private void jumpToNext() {
        String pwd=mEditTextPwd.getText().toString().trim();
        // The text is trimmed first, so a password of only spaces counts as empty.
        if (TextUtils.isEmpty(pwd)){
            showToast("请填写密码");
        }else if (pwd.length()<6||pwd.length()>16){
            showToast("请填写6-16位密码");
        }else {
            String phone = getIntent().getStringExtra("phone");
            String code = getIntent().getStringExtra("code");
            // The request runs on a new thread. Results come back on the main thread, so the
            // callbacks can show toasts and start activities.
            asyncRequest(() -> {
                return getLoginHttpProxy()
                        .updatePwd(phone, pwd, code)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(response -> {
                            // Only a status of exactly "1" counts as success. Any other status
                            // shows the server's message instead.
                            if ("1".equals(response.status)) {
                                // Passes the phone number and the new password on to the login
                                // screen.
                                LoginActivity.launch(this,phone,pwd);
                                showToast("密码重置成功，请登录");
                            } else {
                                showToast(response.msg);
                            }
                        }, throwable -> handleError(throwable));
            });
        }
    }

    private void initViews() {
        mEditTextPwd=findView(this,R.id.etv_updatepwd);
        mTextViewAct=findView(this,R.id.tv_act_updatepwd);
    }
}
