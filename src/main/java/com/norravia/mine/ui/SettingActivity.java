/*
 * The settings screen shows the app version, opens the feedback form, checks for updates and logs
 * the user out. Both the update check and logout ask for confirmation in an AlertDialog first. The
 * update check runs on a new thread and handles its reply on the main thread. The logout row is
 * shown only while AccountManager reports a logged-in account.
 */
package com.norravia.mine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.mine.MineHttpProxy;
import com.norravia.mine.update.UpdateService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

    private LinearLayout mLayoutSuggestion;
    private LinearLayout mLayoutUpdate;
    private LinearLayout mLayoutLogout;
    private TextView mTextViewLogout;
    private TextView mTextViewAppVer;
    private TextView mTextViewAppCurVer;

    public static void launch(Context mContext) {
        Intent mIntent = new Intent(mContext, SettingActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        addBackHeaderView(this, R.id.bhv_nav, "设置");
        initViews();
        bindData();
        bindClick();
    }

    private void bindData() {
        // Both labels are fixed "V1.0" text and are not read from the installed package. The app
        // name comes from the base module's string resources.
        mTextViewAppVer.setText(getString(com.norravia.base.R.string.app_name) + "V1.0");
        mTextViewAppCurVer.setText("V1.0");
        // Visibility is set only in onCreate, so a change in login state after that is not
        // reflected until the screen is created again.
        if (AccountManager.getAccountManager().isAccountLogin()) {
            mLayoutLogout.setVisibility(View.VISIBLE);
        } else {
            mLayoutLogout.setVisibility(View.GONE);
        }
    }

    private void bindClick() {
        mLayoutSuggestion.setOnClickListener(view -> MineSuggestionActivity.launch(this));
        mLayoutUpdate.setOnClickListener(view -> updateApp());
        mTextViewLogout.setOnClickListener(view -> showLogoutAlertDialog());
    }

    private void showLogoutAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出登录吗？");
        // The dialog is dismissed before logout runs, so it is no longer open when MainActivity is
        // launched.
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            logout();
        });

        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void logout() {
        AccountManager.getAccountManager().logout();
        // AccountManager's logout runs first, then MainActivity opens with 0. This activity is not
        // finished here.
        MainActivity.launch(this, 0);
    }

    private void updateApp() {
        // The request sends fixed values "1" and "1.0". subscribeOn puts the network call on a new
        // thread. observeOn delivers the result on the main thread, so the toasts and the dialog
        // run on the UI thread.
        asyncRequest(() -> getMineHttpProxy()
                .updateApp("1", "1.0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        response -> {
                            // Only status "1" counts as success; any other status shows the
                            // server's msg. For example, status "1" with if_need_update "0" shows
                            // the up-to-date toast. Status "1" with if_need_update "1" opens the
                            // download prompt.
                            if ("1".equals(response.status)) {
                                if ("1".equals(response.data.if_need_update)) {
                                    downloadApp(response.data.download_url);
                                } else {
                                    showToast("当前已是最新版本");
                                }
                            } else {
                                showToast(response.msg);
                            }
                        },
                        throwable ->
                                handleError(throwable)
                ));
    }

    private void downloadApp(String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("下载最新版" + getString(com.norravia.base.R.string.app_name) + "?");
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            // The download starts only on confirmation, and UpdateService receives the URL from
            // the update response.
            UpdateService.launch(this, downloadUrl);
        });
        builder.create().show();
    }

    private void initViews() {
        mLayoutSuggestion = findView(this, R.id.ll_setting_suggestion);
        mLayoutUpdate = findView(this, R.id.ll_setting_update);
        mLayoutLogout = findView(this, R.id.ll_setting_logout);
        mTextViewLogout = findView(this, R.id.tv_setting_logout);
        mTextViewAppVer = findView(this, R.id.tv_app_ver);
        mTextViewAppCurVer = findView(this, R.id.tv_app_curver);
    }

    private MineHttpProxy mineHttpProxy;

    /**
     * Created lazily on the first update check and reused for the rest of this activity's life.
     */
    public MineHttpProxy getMineHttpProxy() {
        if (mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
}
