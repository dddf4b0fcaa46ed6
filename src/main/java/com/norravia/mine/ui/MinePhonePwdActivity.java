/*
 * Changes the logged-in user's password from this screen's two inputs. updatePwd checks the
 * trimmed old password is present and the new one is 6 to 16 characters, then sends the account's
 * u_id with both passwords through a lazily created MineHttpProxy. A status of "1" closes the
 * screen; the server message is shown as a toast either way. Views are found in initViews before
 * bindClick attaches the click handler.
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

public class MinePhonePwdActivity extends BaseActivity {

    /**
     * Created on the first updatePwd request by getMineHttpProxy and reused afterwards.
     */
    private MineHttpProxy mineHttpProxy;

    public static void launch(Context mContext) {
        Intent intent = new Intent(mContext, MinePhonePwdActivity.class);
        mContext.startActivity(intent);
    }

    private EditText mEditTextOld;
    private EditText mEditTextNew;
    private TextView mBtnActNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_pwd_update);
        addBackHeaderView(this, R.id.bhv_nav, "修改密码");
        initViews();
        bindClick();
    }

    private void bindClick() {
        mBtnActNext.setOnClickListener(v -> updatePwd());
    }


    private void updatePwd() {
        String oldPwd = mEditTextOld.getText().toString().trim();
        String newPwd = mEditTextNew.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请填写原密码");
        } else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 16) {
            showToast("请填写6-16位新密码");
        } else {
            // Runs on a new thread with results observed on the main thread; errors are passed to
            // handleError instead of the success callback.
            asyncRequest(() -> getMineHttpProxy().updatePwd(AccountManager.getAccountManager().getUser().u_id, oldPwd, newPwd)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                                if ("1".equals(r.status)) {
                                    // Only a "1" status finishes the screen; on other statuses the
                                    // user stays to correct the input.
                                    finish();
                                }
                                showToast(r.msg);
                            },
                            e -> handleError(e)
                    ));
        }

    }

    /**
     * Builds the proxy once through createHttpProxy and returns the same instance on later calls.
     */
    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }


    private void initViews() {
        mEditTextOld = findView(this, R.id.etv_mpu_old);
        mEditTextNew = findView(this, R.id.etv_mpu_new);
        mBtnActNext = findView(this, R.id.tv_act_sure);
    }
}
