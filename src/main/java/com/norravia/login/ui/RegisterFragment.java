/*
 * Runs the sign-up screen: it inflates a layout, looks up its inputs, wires click handlers and a
 * text watcher, and turns taps into validated network calls. Setup runs in onViewCreated in a
 * fixed order, because the click and watcher code uses the view fields that initViews fills.
 * Requesting a code and registering both check the phone locally, then pass an Rx request to
 * asyncRequest, which does the work on a new thread and delivers results on the main thread. A
 * successful registration logs the returned user in through AccountManager and closes the host
 * activity; failures show the server message or go to handleError.
 */
package com.norravia.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.BaseResponse;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.login.bean.LoginResult;
import com.norravia.mine.ui.WebViewActivity;
import com.norravia.util.KeyboardUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Relies on BaseLoginFragment for findView, showToast, asyncRequest, getLoginHttpProxy and
 * handleError.
 */
public class RegisterFragment extends BaseLoginFragment {

    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private EditText mEditTextPwd;
    private EditText mEditTextName;
    private TextView mTextViewGetCode;
    private ImageView mImageViewPhone;
    private ImageView mImageViewPwd;
    private TextView mTextViewActRegister;
    private TextView mTextViewNotice;

    /**
     * Tracks whether the password is shown in plain text; false means masked, so the first tap on
     * the eye icon reveals it.
     */
    private boolean isShow = false;

    /**
     * Takes no arguments, so the fragment carries no bundle state.
     */
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first: bindClick and addTextWatcher dereference the fields set here and would
        // throw a NullPointerException if run earlier.
        initViews(view);
        bindClick();
        addTextWatcher();
    }

    /**
     * Only afterTextChanged does work; it shows the clear icon while the phone field has text and
     * hides it when the field is empty.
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

    private void bindClick() {
        // The span covers indices 7 to 16: the full-width opening bracket sits at index 7 and the
        // string is 16 characters long, so the bracketed title through its closing bracket is
        // coloured.
        SpannableString spannableString = new SpannableString("注册即表示同意《演示站服务条款》");
        // highlight the bracketed terms title
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewNotice.setText(spannableString);
        mTextViewNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRule();
            }
        });
        mTextViewGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mImageViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhoneNumber();
            }
        });
        mImageViewPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwdType();
            }
        });
        mTextViewActRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegister();
            }
        });
    }

    /**
     * Checks each field in order and stops at the first failure with a toast: phone empty, phone
     * not exactly 11 characters, code empty, password empty, password outside 6 to 16 characters,
     * nickname empty. Every value is trimmed first, so a password typed as "  abc12  " becomes 5
     * characters and is rejected.
     */
    private void goRegister() {
         final String phone = mEditTextPhone.getText().toString().trim();
         if (TextUtils.isEmpty(phone)) {
             showToast("请填写手机号");
         } else if (phone.length() != 11) {
             showToast("请填写完整的手机号");
         } else {
             final String code = mEditTextCode.getText().toString().trim();
             if (TextUtils.isEmpty(code)) {
                 showToast("请填写验证码");
             } else {
                 final String pwd = mEditTextPwd.getText().toString().trim();
                 if (TextUtils.isEmpty(pwd)) {
                     showToast("请填写密码");
                 } else if (pwd.length() < 6 || pwd.length() > 16) {
                     showToast("请填写6-16位密码");
                 } else {
                     final String name = mEditTextName.getText().toString().trim();
                     if (TextUtils.isEmpty(name)) {
                         showToast("请填写昵称");
                     } else {
                         asyncRequest(new BaseActivity.AsyncRequest() {
                             @Override
                             public Subscription request() {
                                 // Work is subscribed on a new thread while both callbacks are
                                 // observed on the main thread, so they can show toasts and touch
                                 // the activity.
                                 return getLoginHttpProxy().register(phone, pwd, name, code)
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribeOn(Schedulers.newThread())
                                         .subscribe(new Action1() {
                                             @Override
                                             public void call(Object o) {
                                                 // The cast assumes register emits a LoginResult;
                                                 // another type would throw a ClassCastException
                                                 // inside the callback.
                                                 LoginResult result = (LoginResult) o;
                                                 // Only the status string "1" counts as success; any
                                                 // other value, null included, shows the server
                                                 // message.
                                                 if ("1".equals(result.status)) {
                                                     AccountManager.getAccountManager()
                                                             .login(result.user);
                                                     getActivity().finish();
                                                     KeyboardUtil.hideKeyboard(getActivity());
                                                     // Runs after the user has been stored by login, so
                                                     // the update sees the new account.
                                                     AccountManager.getAccountManager().update();
                                                 } else {
                                                     showToast(result.msg);
                                                 }
                                             }
                                         }, new Action1() {
                                             @Override
                                             public void call(Object o) {
                                                 handleError((Throwable) o);
                                             }
                                         });
                             }
                         });
                     }
                 }
             }
         }
    }

    /**
     * Swapping the transformation method moves the cursor back to the start, so the caret is put
     * back at the end of the text. The text itself does not change, so the length read beforehand
     * is still correct.
     */
    private void changePwdType() {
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

    private void clearPhoneNumber() {
        // Setting empty text also fires the watcher, which hides the icon as well; the explicit
        // hide keeps the result the same whether or not the watcher is attached.
        mEditTextPhone.setText("");
        mImageViewPhone.setVisibility(View.GONE);
    }

    /**
     * Uses the same phone checks as goRegister but needs nothing else, so a code can be requested
     * before the other fields are filled in.
     */
    private void getCode() {
        final String phone = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
        } else if (phone.length() != 11) {
            showToast("请填写完整的手机号");
        } else {
            asyncRequest(new BaseActivity.AsyncRequest() {
                @Override
                public Subscription request() {
                    // The first argument tells the server which flow the code is for; a status of
                    // "1" confirms it was sent.
                    return getLoginHttpProxy().getCode("api_register", phone)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    // Expects a BaseResponse; only its status and msg fields are
                                    // read.
                                    BaseResponse response = (BaseResponse) o;
                                    if ("1".equals(response.status)) {
                                        showToast("获取成功");
                                    } else {
                                        showToast(response.msg);
                                    }
                                }
                            }, new Action1() {
                                @Override
                                public void call(Object o) {
                                    handleError((Throwable) o);
                                }
                            });
                }
            });
        }
    }

    private void jumpToRule() {
        // Opens the terms page in the app's own web view, with the current activity as context.
        WebViewActivity.launch(getActivity(), "http://m.demo-service.example/html/serviceRule.html");
    }

    /**
     * Each id must exist in the layout inflated in onCreateView, or the lookup leaves a null field
     * that later listener setup would dereference.
     */
    private void initViews(View view) {
        mEditTextPhone = findView(view, R.id.etv_register_phone);
        mEditTextCode = findView(view, R.id.etv_register_code);
        mEditTextPwd = findView(view, R.id.etv_register_pwd);
        mEditTextName = findView(view, R.id.etv_register_name);
        mTextViewGetCode = findView(view, R.id.tv_register_getcode);
        mImageViewPhone = findView(view, R.id.iv_register_phone);
        mImageViewPwd = findView(view, R.id.iv_register_pwd);
        mTextViewActRegister = findView(view, R.id.tv_act_register);
        mTextViewNotice = findView(view, R.id.tv_notice_register);
    }

}
