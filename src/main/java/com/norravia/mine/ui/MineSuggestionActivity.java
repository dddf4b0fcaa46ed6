/*
 * A feedback form with a suggestion field and a contact field (phone or email). When
 * onExtraClicked fires, upload checks that both fields are filled, sends them through
 * MineHttpProxy on a new thread, and closes the screen straight away without waiting for a reply.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.mine.MineHttpProxy;
import com.norravia.util.KeyboardUtil;

import rx.schedulers.Schedulers;

public class MineSuggestionActivity extends BaseActivity {

    private EditText mEditTextSuggestion;
    private EditText mEditTextPhone;

    public static void launch(Context mContext) {
        Intent mIntent = new Intent(mContext, MineSuggestionActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_suggestion);
        addBackHeaderView(this, R.id.bhv_nav, "意见反馈", "提交");
        initViews();
    }

    @Override
    public void onExtraClicked() {
        super.onExtraClicked();
        upload();
    }

    private void upload() {
        // The text is trimmed, so a field holding only spaces counts as empty. The suggestion is
        // checked before the contact field, so at most one toast shows per tap.
        String suggestion = mEditTextSuggestion.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            showToast("请填写您的意见或建议");
            return;
        }
        // Any non-empty text is accepted here; the phone number or email format is not checked.
        String phone = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写您的手机号码或者邮箱");
            return;
        }
        // Fire-and-forget: the result of the request is ignored
        getMineHttpProxy()
                .suggestion(suggestion, phone)
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        response -> {
                        },
                        throwable -> {
                        }
                );
        // These steps run as soon as the request is subscribed, so the thanks toast appears and
        // the screen closes even if the request later fails.
        showToast("感谢您的支持,我们会尽快处理您的反馈");
        KeyboardUtil.hideKeyboard(this);
        finish();
    }

    private void initViews() {
        mEditTextSuggestion = findView(this, R.id.etv_suggestion);
        mEditTextPhone = findView(this, R.id.etv_suggestion_phone);
    }

    private MineHttpProxy mineHttpProxy;

    /**
     * Built on first use and then cached for the life of this activity, so repeated uploads reuse
     * one proxy.
     */
    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
}
