/*
 * Lets the user change their nickname: onCreate fills the field with the cached name, and the
 * confirm button validates the entry and sends it with the user id. On a status "1" reply the
 * screen closes, and the info screen shows the new name after its resume refresh.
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

public class MineNickNameActivity extends BaseActivity {

    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext, MineNickNameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_nickname);

        addBackHeaderView(this, R.id.bhv_nav, "修改昵称");

        initViews();

        bindData();

        bindClick();
    }

    private void bindClick() {
        mBtnAct.setOnClickListener(v -> {
            updateName();
        });
    }

    private void updateName() {
        String nicName = AccountManager.getAccountManager().getUser().nic_name;
        // Trimmed so input such as "  Tom " is compared and sent as "Tom".
        String newName = mEditTextNickName.getText().toString().trim();
        // All-space input trims to empty and is rejected, as is a name equal to the cached one;
        // neither case sends a request.
        if(TextUtils.isEmpty(newName)) {
            showToast("请填写新的昵称");
            return;
        } else if(newName.equals(nicName)) {
            showToast("新旧昵称不能一样");
            return;
        }

        asyncRequest(() -> getMineHttpProxy()
                .updateNicName(AccountManager.getAccountManager().getUser().u_id, newName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // Only status "1" closes the screen; the server message is shown whether or
                    // not it succeeded.
                    if("1".equals(r.status)) {
                        finish();
                    }
                    showToast(r.msg);
                }, e -> {
                    handleError(e);
                }));
    }

    private void bindData() {
        String nicName = AccountManager.getAccountManager().getUser().nic_name;
        mEditTextNickName.setText(nicName);
        // Places the cursor after the last character, for example at 3 for "Tom", so typing
        // continues the existing name.
        mEditTextNickName.setSelection(nicName.length());
    }

    private void initViews() {
        this.mEditTextNickName = findView(this, R.id.etv_mn_nickname);
        this.mBtnAct = findView(this, R.id.tv_act_sure);
    }

    private EditText mEditTextNickName;
    private TextView mBtnAct;

    /////////////////////////////////http proxy////////////////////////////////////////
    public MineHttpProxy getMineHttpProxy() {
        // Built on first use and kept for later requests from this screen.
        if(mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
    private MineHttpProxy mineHttpProxy;
}
