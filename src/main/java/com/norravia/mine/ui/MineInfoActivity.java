/*
 * Shows the signed-in user's avatar, nickname and phone from the account manager's cached user,
 * and opens a separate editor screen for each row. onCreate finds the views, wires the row clicks
 * and registers the account listener, which onDestroy removes. onResume asks the manager to
 * refresh and binds the cached values at once; the listener binds them again when the refresh
 * answers. A picture returned with RESULT_OK is shown straight away and uploaded, and a successful
 * upload triggers another refresh instead of binding directly.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.login.AccountManager;
import com.norravia.login.bean.User;
import com.norravia.mine.MineHttpProxy;
import com.norravia.util.PicPathUtil;
import com.norravia.widget.CircleMaskImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineInfoActivity extends BaseActivity {

    /**
     * Binds the rows again when an account refresh lands, as the refresh asked for on resume or
     * after an upload answers after bindData ran. The manager holds it weakly.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onUpdate(User user) {
            bindData();
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onLogin(User user) {
        }
    };

    public static void launch(Context mContext) {
        Intent i = new Intent(mContext,MineInfoActivity.class);
        // If an instance of this screen is already in the task, the screens above it are closed
        // and that instance is reused rather than a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);

        addBackHeaderView(this, R.id.bhv_nav, "个人信息");

        initViews();

        bindClick();
        // Registered here and removed in onDestroy, so update callbacks only rebind views while
        // this screen exists.
        AccountManager.getAccountManager().addAccountListener(accountListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so a later refresh no longer calls bindData on a destroyed
        // screen.
        AccountManager.getAccountManager().removeAccountListener(accountListener);
        super.onDestroy();
    }

    private void bindClick() {
        mLayoutPhoto.setOnClickListener(view->{
            ImagePreviewActivity.launch(this, 0);
        });

        mLayoutName.setOnClickListener(view -> {
            MineNickNameActivity.launch(this);
        });

        mLayoutPhone.setOnClickListener(view -> {
            MinePhoneCodeActivity.launch(this);
        });

        mLayoutPwd.setOnClickListener(v -> {
            MinePhonePwdActivity.launch(this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The views are bound with the cached user now and again when the refresh lands, so edits
        // made in the child editors show on return.
        AccountManager.getAccountManager().update();

        bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the avatar and the server untouched.
        if(resultCode == RESULT_OK) {
            // Loads the chosen Uri locally first, so the new avatar appears before the upload
            // answers.
            Picasso.with(this).load(data.getData()).into(mPhotoView);
            updatePhoto(data.getData());
        }
    }

    //改变头像需要上传图片, 路由请求
    private void updatePhoto(Uri data) {
        // Resolves the content Uri to a file path through PicPathUtil so the image can be read as
        // a File for the multipart body.
        String path = PicPathUtil.getPath(AppProxy.getAppProxy().getContext(), data);
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        // The image goes in a form part named "nic_thumb", and the user id is sent as a second
        // body part.
        MultipartBody.Part body = MultipartBody.Part.createFormData("nic_thumb", file.getName(), requestFile);
        RequestBody name = RequestBody.create(
                MediaType.parse("multipart/form-data"), AccountManager.getAccountManager().getUser().u_id);

        // The request runs on a new thread and its reply is handled on the main thread; any thrown
        // error goes to handleError.
        asyncRequest(() -> getMineHttpProxy()
                .updatePhoto(body, name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    // Status "1" is success; the refresh then reaches the listener, which rebinds
                    // with the server's new nic_thumb. Any other status shows the server message.
                    if ("1".equals(r.status)) {
                        AccountManager.getAccountManager().update();
                    } else {
                        showToast(r.msg);
                    }
                }, e -> {
                    handleError(e);
                }));
    }

    /**
     * Reads the current cached user each time, so it reflects whatever the last refresh stored.
     */
    private void bindData() {
        String path = AccountManager.getAccountManager().getUser().nic_thumb;
        // A null or empty nic_thumb shows the default head; otherwise the URL loads with that
        // drawable as both placeholder and failure fallback.
        if(!TextUtils.isEmpty(path))
            Picasso.with(this).load(path)
                    .placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default)
                    .into(mPhotoView);
        else
            Picasso.with(this).load(R.drawable.head_default).into(mPhotoView);

        mTextViewName.setText(AccountManager.getAccountManager().getUser().nic_name);
        mTextViewPhone.setText(AccountManager.getAccountManager().getUser().username);
    }

    /**
     * Must run before bindClick and bindData, which use these fields without null checks.
     */
    private void initViews() {
        this.mLayoutPhoto = findView(this, R.id.ll_mi_photo);
        this.mLayoutName = findView(this, R.id.ll_mi_nickname);
        this.mLayoutPhone = findView(this, R.id.ll_mi_phone);
        this.mLayoutPwd = findView(this, R.id.ll_mi_pwd);

        this.mPhotoView = findView(this, R.id.iv_mi_photo);
        this.mTextViewName = findView(this, R.id.tv_mi_nickname);
        this.mTextViewPhone = findView(this, R.id.tv_mi_phone);
    }

    private LinearLayout mLayoutPhoto, mLayoutName, mLayoutPhone, mLayoutPwd;
    private CircleMaskImageView mPhotoView;
    private TextView mTextViewName, mTextViewPhone;

    /////////////////////////////////http proxy////////////////////////////////////////
    public MineHttpProxy getMineHttpProxy() {
        // Created on first use and reused for later requests from this screen.
        if(mineHttpProxy == null) {
            mineHttpProxy = createHttpProxy(MineHttpProxy.class);
        }
        return mineHttpProxy;
    }
    private MineHttpProxy mineHttpProxy;
}
