/*
 * Final step of the doctor application: shows a notice for the review state, takes a consultation
 * price and submits the whole form. The form arrives as a Bundle through launch and is kept in
 * bundle. submit writes the price into it in fen, caches it as a draft, then
 * createSubmitObservable turns it into one of three requests chosen by currentState and the
 * liveisurl flag. onCreate must run initViews before bindData, since bindData writes into the
 * notice view and the price field.
 */
package com.norravia.join.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.BaseResponse;
import com.norravia.haopifu.R;
import com.norravia.join.DoctorState;
import com.norravia.join.JoinCacheProxy;
import com.norravia.join.JoinHttpProxy;
import com.norravia.join.bean.DoctorBundle;
import com.norravia.join.view.JoinStepView;
import com.norravia.login.AccountManager;
import com.norravia.util.FormatUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 价格设置界面, the last step: caches the draft and submits the whole form.
 */
public class JoinDoctorStep3Activity extends BaseActivity {

    private JoinStepView joinStepView;
    private EditText mEditTextPrice;
    private TextView mBtnSubmit;
    /**
     * The form carried over from the earlier steps; it is changed in place and every request field
     * is read from it.
     */
    private Bundle bundle;
    /**
     * Review state passed to launch; it picks the notice in bindData and the request in
     * createSubmitObservable.
     */
    private String currentState;

    /**
     * The bundle goes under "data" and the state under "state", the two extras bindData reads
     * back.
     */
    public static void launch(Context mContext, Bundle bundle, String state) {
        Intent intent = new Intent(mContext, JoinDoctorStep3Activity.class);
        intent.putExtra("data", bundle);
        intent.putExtra("state", state);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_step3);
        addBackHeaderView(this, R.id.bhv_nav, "价格设置");
        initViews();
        bindData();
        mBtnSubmit.setOnClickListener(v -> submit());
    }

    private void bindData() {
        this.bundle = getIntent().getBundleExtra("data");
        this.currentState = getIntent().getStringExtra("state");
        // Same notices as step 2 for each review state.
        switch (currentState) {
            case DoctorState.StateUnApply:
                joinStepView.setNotice(null);
                break;
            case DoctorState.StateApplyChecking:
                joinStepView.setNotice("医生资格审核中，若有疑问请咨询" + getString(R.string.phone_number));
                break;
            case DoctorState.StateCheckSuccess:
                joinStepView.setNotice("医生资格已经审核通过，准备好发友的来电咨询吧");
                break;
            case DoctorState.StateCheckFailed:
                joinStepView.setNotice(AccountManager.getAccountManager().getUser().fail_reason);
                break;
        }
        // The bundle keeps the price in fen; the field shows yuan per minute.
        String price = bundle.getString("price");
        // An absent or empty price leaves the field blank, so no parse of empty text is tried.
        if (!TextUtils.isEmpty(price)) {
            mEditTextPrice.setText(FormatUtil.formatMoney(Double.parseDouble(price)));
        }
    }

    private void submit() {
        String price = mEditTextPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            showToast("请填写咨询价格");
            return;
        }
        // Yuan to fen, rounded to the nearest fen: an entry of 12.5 becomes 1250.0 and is stored
        // as "1250".
        bundle.putString("price", String.valueOf(Math.round(Double.parseDouble(price) * 100)));
        // The saved draft is what step 1 reloads next time.
        getJoinCacheProxy().cacheDoctorJoin(DoctorBundle.bundleToDoctor(bundle));

        // The draft was cached before this point, so it survives a failed or rejected submit.
        showLoadingDialog("提交中...", false);
        // The request is built and run on a new thread, and the result is delivered on the main
        // thread so the dialog and views can be touched.
        asyncRequest(() -> createSubmitObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(r -> {
                    hideLoadingDialog();
                    // Status "1" is success: open the success screen and finish so Back does not
                    // return to this form; any other status shows the server's msg.
                    if ("1".equals(r.status)) {
                        JoinDoctorSuccessActivity.launch(this);
                        finish();
                    } else {
                        showToast(r.msg);
                    }
                }, e -> {
                    hideLoadingDialog();
                    // Errors close the dialog too, then go to handleError.
                    handleError(e);
                }));
    }

    /**
     * State "3" applies with the certificate file. Other states update: with the new file when
     * step 2 picked one (liveisurl false), else without a file so the old certificate is kept.
     */
    private Observable<BaseResponse> createSubmitObservable() {
        String uid = AccountManager.getAccountManager().getUser().u_id;
        // The uid is sent as a plain argument here, while the multipart paths wrap it as a text
        // part.
        if (!DoctorState.StateUnApply.equals(currentState) && bundle.getBoolean("liveisurl")) {
            return getJoinHttpProxy().updatePart(uid, bundle.getString("name"), bundle.getString("sex"),
                    bundle.getString("birthday"), bundle.getString("province"), bundle.getString("city"),
                    bundle.getString("hospital"), bundle.getString("introduce"), bundle.getString("price"),
                    bundle.getString("shanchang"), bundle.getString("keshi"), bundle.getString("zhiwu"));
        }
        // Reached for the unapplied state, or for other states when liveisurl is false; both paths
        // send the same file part.
        RequestBody uidPart = RequestBody.create(MediaType.parse("multipart/form-data"), uid);
        File file = new File(bundle.getString("paper"));
        // The certificate is sent under form field "live_pic", with the file's own name and an
        // image/jpg type.
        MultipartBody.Part paper = MultipartBody.Part.createFormData("live_pic", file.getName(),
                RequestBody.create(MediaType.parse("image/jpg"), file));
        if (DoctorState.StateUnApply.equals(currentState)) {
            return getJoinHttpProxy().join(uidPart, part("name"), part("sex"), part("birthday"),
                    part("province"), part("city"), part("hospital"), part("introduce"), part("price"),
                    part("shanchang"), part("keshi"), part("zhiwu"), paper);
        }
        return getJoinHttpProxy().update(uidPart, part("name"), part("sex"), part("birthday"),
                part("province"), part("city"), part("hospital"), part("introduce"), part("price"),
                part("shanchang"), part("keshi"), part("zhiwu"), paper);
    }

    /**
     * The bundle value under key as a multipart text part.
     */
    private RequestBody part(String key) {
        // Each text field of join and update is built here from the bundle entry of the same name.
        return RequestBody.create(MediaType.parse("multipart/form-data"), bundle.getString(key));
    }

    private void initViews() {
        joinStepView = findView(this, R.id.jsv_step3);
        mEditTextPrice = findView(this, R.id.etv_js3_price);
        mBtnSubmit = findView(this, R.id.tv_js3_submit);
        joinStepView.setStep(3);
    }

    public JoinHttpProxy getJoinHttpProxy() {
        return createHttpProxy(JoinHttpProxy.class);
    }

    public JoinCacheProxy getJoinCacheProxy() {
        return createCacheProxy(JoinCacheProxy.class);
    }
}
