/*
 * First step of password recovery: the phone field is prefilled from the "phone" extra, and on tap
 * the trimmed number must be non-empty and exactly 11 characters before a reset code is requested
 * through getForgetCode. A server status of "1" moves on to CodePwdActivity with the same number;
 * any other status shows the server message, and failures go to handleError. The proxy is created
 * on first use and cached.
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

public class FindPwdActivity extends BaseActivity {
  private EditText mEditTextPhone;
  private TextView mTextViewAct;

  public static void launch(@NonNull Context mContext, String phone) {
    Intent intent = new Intent(mContext, FindPwdActivity.class);
    intent.putExtra("phone", phone);
    mContext.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_findpwd);
    addBackHeaderView(this, R.id.bhv_nav, "找回密码");
    initViews();
    bindData();
    bindClick();
  }

  private void bindClick() {
    mTextViewAct.setOnClickListener(view -> jumpToNext());
  }

  private void jumpToNext() {
    String phone = mEditTextPhone.getText().toString().trim();

    if (TextUtils.isEmpty(phone)) {
      showToast("请填写手机号");
      return;
    } else if (phone.length() != 11) {
      showToast("请填写完整的手机号");
      return;
    } else {
      // The fixed "api_sendpwd" argument is passed to the proxy together with the phone.
      asyncRequest(() -> getLoginHttpProxy().getForgetCode("api_sendpwd", phone)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.newThread())
          .subscribe(response -> {
            if ("1".equals(response.status)) {
              CodePwdActivity.launch(this, phone);
            } else {
              showToast(response.msg);
            }
          }, throwable -> handleError(throwable)));
    }
  }

  private void bindData() {
    String phone = getIntent().getStringExtra("phone");
    if (!TextUtils.isEmpty(phone)) {
      mEditTextPhone.setText(phone);
      // Places the cursor after the prefilled text, e.g. at index 11 for an 11-digit number.
      mEditTextPhone.setSelection(phone.length());
    }
  }

  private void initViews() {
    mEditTextPhone = findView(this, R.id.etv_findpwd_phone);
    mTextViewAct = findView(this, R.id.tv_act_findpwd);
  }

  LoginHttpProxy loginHttpProxy = null;

  public LoginHttpProxy getLoginHttpProxy() {
    if (loginHttpProxy == null) {
      loginHttpProxy = createHttpProxy(LoginHttpProxy.class);
    }
    return loginHttpProxy;
  }
}
