/*
 * Second step of password recovery: takes the phone number passed in through launch, reads the
 * verification code the user typed, and asks the server through LoginHttpProxy.checkCode whether
 * it matches. On a status of "1" it opens UpdatePwdActivity with the phone and code; any other
 * status shows the server's message. The proxy is created on first use and cached in a field.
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

public class CodePwdActivity extends BaseActivity {
  private EditText mEditTextCode;
  private TextView mTextViewAct;

  public static void launch(@NonNull Context mContext, String phone) {
    Intent intent = new Intent(mContext, CodePwdActivity.class);
    intent.putExtra("phone", phone);
    mContext.startActivity(intent);
  }

  LoginHttpProxy loginHttpProxy = null;

  public LoginHttpProxy getLoginHttpProxy() {
    if (loginHttpProxy == null) {
      loginHttpProxy = createHttpProxy(LoginHttpProxy.class);
    }
    return loginHttpProxy;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_codepwd);
    addBackHeaderView(this, R.id.bhv_nav, "找回密码");
    initViews();
    bindClick();
  }

  private void bindClick() {
    mTextViewAct.setOnClickListener(view -> jumpToNext());
  }

  private void jumpToNext() {
    String code = mEditTextCode.getText().toString().trim();

    // The code was trimmed, so whitespace-only input counts as empty and no request is sent.
    if (TextUtils.isEmpty(code)) {
      showToast("请填写验证码");
      return;
    } else {
      String phone = getIntent().getStringExtra("phone");
      // The request runs on a new thread and its result is delivered on the main thread, so
      // launching the next screen and showing toasts happen on the UI thread; failures go to
      // handleError.
      asyncRequest(() -> getLoginHttpProxy().checkCode(phone, code)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.newThread())
          .subscribe(response -> {
            if ("1".equals(response.status)) {
              UpdatePwdActivity.launch(this, phone, code);
            } else {
              showToast(response.msg);
            }
          }, throwable -> handleError(throwable)));
    }
  }

  private void initViews() {
    mEditTextCode = findView(this, R.id.etv_codepwd);
    mTextViewAct = findView(this, R.id.tv_act_codepwd);
  }
}
