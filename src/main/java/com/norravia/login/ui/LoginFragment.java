/*
 * Runs a phone-and-password sign-in screen inside a host activity. Once the layout is inflated,
 * onViewCreated looks up the views, adds a watcher that shows the phone clear icon only while the
 * field has text, and wires the four click targets. onResume then fills the fields from the
 * activity's intent extras. A login tap checks the input, sends the request through the base class
 * helper, and on status "1" records the user with the account manager and closes the activity.
 */
package com.norravia.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.util.KeyboardUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginFragment extends BaseLoginFragment {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private EditText mEditTextPhone;

    private EditText mEditTextPwd;

    private TextView mTextViewActLogin;

    private ImageView mImageViewPhone;

    private ImageView mImageViewPwd;

    /**
     * True while the password is shown as plain text; it starts false, so the first eye tap
     * reveals it.
     */
    private boolean isShow = false;

    private TextView mTextViewForgetPwd;

    /** The intent whose extras last filled the fields. */
    private Intent boundIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the watcher and the click wiring both use the view
        // fields it sets.
        initViews(view);
        addTextWatcher();
        bindClick();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but fills the "tel" and "pwd" extras once per intent, so what the
        // user typed since stays when the fragment comes back.
        bindData();
    }

    private void bindData() {
        // The intents are compared by reference, so a different intent object triggers a refill,
        // while resuming with the same object leaves the fields as they are.
        if (getActivity().getIntent().hasExtra("tel") && getActivity().getIntent() != boundIntent){
            boundIntent = getActivity().getIntent();
            String tel = getActivity().getIntent().getStringExtra("tel");
            // A missing "pwd" extra gives null here, and setText then shows an empty field.
            String pwd = getActivity().getIntent().getStringExtra("pwd");
            mEditTextPhone.setText(tel);
            mEditTextPwd.setText(pwd);
        }
    }

    private void bindClick() {
        mImageViewPhone.setOnClickListener(v -> clearPhoneNumber());
        mImageViewPwd.setOnClickListener(v -> changePwdType());
        mTextViewActLogin.setOnClickListener((v) -> goLogin());
        mTextViewForgetPwd.setOnClickListener((v) -> forgetPwd());
    }

    private void forgetPwd() {
        String phone = mEditTextPhone.getText().toString().trim();
        // Passes the trimmed phone text as it stands, possibly empty, with none of goLogin's
        // checks.
        FindPwdActivity.launch(getActivity(), phone);
    }

    private void goLogin() {
        String phone = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            showToast("请填写手机号");
            return;
        } else if (phone.length() != 11) {
            showToast("请填写完整的手机号");
            return;
        }

        String pwd = mEditTextPwd.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            showToast("请填写密码");
            return;
        }

        // subscribeOn runs the call on a new thread, and observeOn brings the result back to the
        // main thread, where views and toasts may be touched.
        asyncRequest(() -> getLoginHttpProxy()
                .login(phone, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // Any other status, including null, falls through to a toast of the server's
                    // msg.
                    if ("1".equals(r.status)) {
                        AccountManager.getAccountManager().login(r.user);
                        getActivity().finish();
                        KeyboardUtil.hideKeyboard(getActivity());
                    } else {
                        showToast(r.msg);
                    }
                }, e -> handleError(e)));

    }

    /**
     * 为手机号的输入框时加监听器
     */
    private void addTextWatcher() {
        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mImageViewPhone.setVisibility(View.GONE);
                } else {
                    mImageViewPhone.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 点击眼睛时改变输入框的输入内容可见度
     */
    private void changePwdType() {
        // The length is read first so that the cursor can be put back after the last character
        // whichever mode is chosen.
        String pwd = mEditTextPwd.getText().toString();
        if (isShow) {
            isShow = false;
            mEditTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            isShow = true;
            mEditTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        }
        mEditTextPwd.setSelection(pwd.length());
    }

    /**
     * x按钮的点击
     */
    private void clearPhoneNumber() {
        mEditTextPhone.setText("");
        mImageViewPhone.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        // Each ID must exist in fragment_login. Otherwise the field stays null and the listener
        // wiring fails.
        mEditTextPhone = findView(view, R.id.etv_login_phone);
        mEditTextPwd = findView(view, R.id.etv_login_pwd);
        mTextViewActLogin = findView(view, R.id.tv_act_login);
        mImageViewPhone = findView(view, R.id.iv_login_phone);
        mImageViewPwd = findView(view, R.id.iv_login_pwd);
        mTextViewForgetPwd = findView(view, R.id.tv_forget_pwd);
    }
}
