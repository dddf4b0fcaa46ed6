/*
 * Second step of the doctor join flow: it collects the shanchang text, a personal introduction and
 * a certificate photo, then forwards them to JoinDoctorStep3Activity. The data travels in the
 * Bundle received from the previous step, together with a state string. bindData picks the step
 * number and notice from that state and, for states other than StateUnApply, fills the fields from
 * the bundle. Tapping the image opens ImagePreviewActivity with request code 1. onActivityResult
 * decodes the chosen picture, shows it and stores a smaller copy whose path next() writes into the
 * bundle as "paper".
 */
package com.norravia.join.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.haopifu.AppConfig;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.join.DoctorState;
import com.norravia.join.JoinCacheProxy;
import com.norravia.join.view.JoinStepView;
import com.norravia.login.AccountManager;
import com.norravia.util.ImageStoreUtil;
import com.norravia.util.PicPathUtil;
import com.norravia.widget.RoundRectMaskImageView;

import java.util.UUID;

/**
 * 资格证上传和个人简介界面
 */

public class JoinDoctorStep2Activity extends BaseActivity {


    private EditText mEditTextIntroduce;
    private EditText mEditTextShanChang;
    private TextView mBtnNext;
    private RoundRectMaskImageView rectMaskImageView;
    private JoinStepView joinStepView;
    /**
     * Bundle shared across the join steps; next() adds keys to this same object and passes it on
     * to step 3.
     */
    private Bundle bundle;
    /**
     * State from the launching intent; it decides the step shown and whether a new certificate
     * photo is required.
     */
    private String currentState;
    /**
     * Path of the picked certificate image; stays null until onActivityResult handles a pick.
     */
    private String paperData;

    /**
     * 跳转
     *
     * @param mContext
     */
    public static void launch(Context mContext, Bundle bundle, String state) {
        Intent intent = new Intent(mContext, JoinDoctorStep2Activity.class);
        // The keys "data" and "state" are the ones bindData reads back.
        intent.putExtra("data", bundle);
        intent.putExtra("state", state);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_step2);
        addBackHeaderView(this, R.id.bhv_nav, "附加信息");
        // Order matters: initViews must run first, because bindData and bindClick use the views it
        // finds.
        initViews();
        bindData();
        bindClick();
    }

    private void bindData() {
        this.bundle = getIntent().getBundleExtra("data");
        this.currentState = getIntent().getStringExtra("state");
        // There is no default branch, so any other state keeps the step 2 set in initViews and
        // sets no notice.
        switch (currentState) {
            case DoctorState.StateUnApply:
                //新审核
                joinStepView.setStep(2);
                joinStepView.setNotice(null);
                break;
            case DoctorState.StateApplyChecking:
                //审核中
                joinStepView.setStep(3);
                joinStepView.setNotice("医生资格审核中，若有疑问请咨询" + getString(R.string.phone_number));
                loadCachedData();
                break;
            case DoctorState.StateCheckSuccess:
                //审核成功
                joinStepView.setStep(3);
                joinStepView.setNotice("医生资格已经审核通过，准备好发友的来电咨询吧");
                loadCachedData();
                break;
            case DoctorState.StateCheckFailed:
                //审核失败
                joinStepView.setStep(2);
                // For a failed check, the notice shows the fail_reason of the current user.
                joinStepView.setNotice(AccountManager.getAccountManager().getUser().fail_reason);
                loadCachedData();
                break;
        }

    }

    /**
     * 加载介绍和擅长
     */
    private void loadCachedData() {
        mEditTextIntroduce.setText(bundle.getString("introduce"));
        //设置擅长
        mEditTextShanChang.setText(bundle.getString("shanchang"));
        String url = bundle.getString("paper");
        // A missing or empty "paper" entry shows the placeholder drawable; otherwise Picasso loads
        // the stored url.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(this).load(R.drawable.join_take_photo).into(rectMaskImageView);
        } else {
            Picasso.with(this).load(url).into(rectMaskImageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, the code bindClick passes to ImagePreviewActivity;
        // cancelled or empty results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            //相册的处理
            paperData = PicPathUtil.getPath(this, data.getData());
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            opt.inJustDecodeBounds = false;
            // The decoder rounds 10 down to the power of two 8, so a 4000x3000 photo decodes at
            // 500x375.
            opt.inSampleSize = 10;
            Bitmap bitmap = BitmapFactory.decodeFile(paperData, opt);
            rectMaskImageView.setImageBitmap(bitmap);
            try {
                // A random UUID file name under the image cache path gives each pick its own file.
                String toSave = AppConfig.getAppImageCachePath() + UUID.randomUUID().toString() + ".jpg";
                ImageStoreUtil.storeBitmap(AppProxy.getAppProxy().getContext(), bitmap, toSave, true, false);
                // paperData points to the stored smaller copy only if storing did not throw.
                paperData = toSave;
            } catch (Exception e) {
                // If storing fails, paperData falls back to the original gallery path.
                paperData = PicPathUtil.getPath(this, data.getData());
            }

        }
    }

    private void bindClick() {
        rectMaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.launchNoCrop(JoinDoctorStep2Activity.this, 1);
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String shanchang = mEditTextShanChang.getText().toString().trim();
        if (TextUtils.isEmpty(shanchang)) {
            showToast("请填写擅长");
            return;
        }
        String introduce = mEditTextIntroduce.getText().toString().trim();
        // The introduction must be at least 50 characters after trimming.
        if (TextUtils.isEmpty(introduce) || introduce.length() < 50) {
            showToast("请填写50-400字个人简介");
            return;
        }
        // Only StateUnApply demands a newly picked photo; other states can keep the "paper" url
        // already in the bundle.
        if (currentState.equals(DoctorState.StateUnApply) && paperData == null) {
            showToast("请提交医生资格证");
            return;
        }
        bundle.putString("shanchang", shanchang);
        bundle.putString("introduce", introduce);
        // liveisurl is false when "paper" now holds a local file path, and true when the bundle's
        // existing "paper" entry is left unchanged.
        if (!TextUtils.isEmpty(paperData)) {
            bundle.putString("paper", paperData);
            bundle.putBoolean("liveisurl", false);
        } else {
            bundle.putBoolean("liveisurl", true);
        }
        JoinDoctorStep3Activity.launch(this, bundle, currentState);
    }


    private void initViews() {
        mEditTextShanChang = findView(this, R.id.etv_js2_shanchang);
        mEditTextIntroduce = findView(this, R.id.etv_js2_introduce);
        rectMaskImageView = findView(this, R.id.iv_js2_paper);
        mBtnNext = findView(this, R.id.tv_js2_next);
        rectMaskImageView.setRoundRectRadiusX(15);
        rectMaskImageView.setRoundRectRadiusY(15);
        joinStepView = findView(this, R.id.jsv_step2);
        // Default step 2; bindData may raise it to 3 depending on the state.
        joinStepView.setStep(2);
    }

    public JoinCacheProxy getJoinCacheProxy() {
        return createCacheProxy(JoinCacheProxy.class);
    }

}
