/*
 * Screen for booking a paid phone consultation with a doctor passed in through launch(). The user
 * sets a minute count, starting from the layout's text and never going below 15. Each change
 * recomputes price times minutes against the logged-in user's money and shows any shortfall. An
 * optional text and image description comes back from OrderExtraEditActivity through
 * onActivityResult into list and content. createOrder refuses while there is a shortfall;
 * otherwise it posts the order as a plain request or a multipart upload and opens the success
 * screen.
 */
package com.norravia.order.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.charge.ui.ChargeActivity;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.login.AccountManager;
import com.norravia.order.OrderHttpProxy;
import com.norravia.order.OrderPlusTimer;
import com.norravia.order.bean.OrderCreateResult;
import com.norravia.order.view.ImageUploadView;
import com.norravia.util.FormatUtil;
import com.norravia.util.LogUtil;
import com.norravia.util.PicPathUtil;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every minute value is read back from mTextViewTime by dropping its last two characters, so the
 * view text must stay in the form number plus "分钟", e.g. "15分钟" parses to 15.
 */
public class OrderCreateActivity extends BaseActivity {
    private DoubleCirclePhotoView mPhotoView;
    private TextView mTextViewName;
    private TextView mTextViewZhiwu;
    private TextView mTextViewShanChang;
    private TextView mTextViewPrice;
    private TextView mTextViewTime;
    private ImageView mImageViewMinus;
    private ImageView mImageViewPlus;
    private TextView mTextViewYue;
    private TextView mTextViewNeed;
    private TextView mTextViewCharge;
    private TextView mTextViewNext;
    private LinearLayout mLayoutNotice;
    private ImageUploadView mImageUploadView;
    private LinearLayout mLayoutDefault;
    private LinearLayout mLayoutDefaultGoEdit;
    private LinearLayout mLayoutEdit;
    private TextView mTextViewEdit;
    private TextView mTextViewContent;


    Doctor doctor;
    private OrderHttpProxy orderHttpProxy;
    /**
     * Holds the repeat timer only while the plus button is held down; plusMinutesCancel sets it
     * back to null.
     */
    private OrderPlusTimer orderPlusTimer;


    /**
     * Puts the doctor into the "doctor" extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static void launch(Context mContext, Doctor doctor) {
        Intent intent = new Intent(mContext, OrderCreateActivity.class);
        intent.putExtra("doctor", doctor);
        mContext.startActivity(intent);
    }


    /**
     * Description images and text chosen in OrderExtraEditActivity. They are passed back into that
     * screen so it opens prefilled, and createOrderObservable uses them to pick the request form.
     */
    private ArrayList<Uri> list = new ArrayList<>();

    private String content = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result carrying data replaces both the image list
        // and the text.
        if (resultCode == RESULT_OK && data != null) {
            list = data.getParcelableArrayListExtra("images");
            content = data.getStringExtra("content");
            notifyDescLayout();
        }
    }

    /**
     * Swaps the empty placeholder layout for the filled description layout. Once data has come
     * back, the placeholder is not shown again on this screen.
     */
    private void notifyDescLayout() {
        mLayoutDefault.setVisibility(View.GONE);
        mLayoutEdit.setVisibility(View.VISIBLE);
        mTextViewContent.setText(content);
        mImageUploadView.showImagesWithUri(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create);
        // Must be set before bindData, because bindData and every price calculation read
        // doctor.price.
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        addBackHeaderView(this, R.id.bhv_nav, "电话咨询");
        initViews();
        bindData();
        bindClick();

    }

    private void bindClick() {
        mLayoutNotice.setOnClickListener(v -> {
            OrderNoticeActivity.launch(this);
            MobclickAgent.onEvent(this, "ClickImportantNoteInCreatOrder");
        });

        mImageViewMinus.setOnClickListener(v -> {
            minusMinutes();
        });

        mTextViewCharge.setOnClickListener(v -> {
            addCharge();
            MobclickAgent.onEvent(this, "ClickRechargeInCreatOrder");
        });

        mTextViewNext.setOnClickListener(v -> {
            createOrder();
        });

        mLayoutDefaultGoEdit.setOnClickListener(v -> {
            OrderExtraEditActivity.launch(this, 0, content, list);
        });
        mTextViewEdit.setOnClickListener(v -> {
            OrderExtraEditActivity.launch(this, 0, content, list);
        });

        // Press starts the repeat timer at once. A release within 2000 ms counts as a tap and adds
        // exactly one minute. A longer hold relies only on the timer's own ticks, which begin
        // after those same 2000 ms, so the two paths do not both add.
        mImageViewPlus.setOnTouchListener(new View.OnTouchListener() {
            long timeTouch = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timeTouch = System.currentTimeMillis();
                        plusMinutesContinue();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - timeTouch < 2000) {
                            plusMinutes();
                        }
                        plusMinutesCancel();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 手势被取消时也停止连加
                        plusMinutesCancel();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        mImageUploadView.setOnItemUriClickListener((position, uris) -> {
            ShowImagesActivity.launchForUri(this, uris, position);
        });


    }

    private void plusMinutesContinue() {

        // Cancels any timer left from an earlier press so that two timers never add minutes at the
        // same time.
        plusMinutesCancel();
        // Total run of 1,000,000 ms acts as an open-ended repeat that ticks every 300 ms; it stops
        // when plusMinutesCancel() runs on release, on a cancelled gesture or when the screen closes.
        orderPlusTimer = new OrderPlusTimer(1000000l, 300l) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks reporting more than 998000 ms remaining fall within the first 2000 ms of
                // the 1,000,000 ms run, so holding adds nothing until then. After that it adds one
                // minute roughly every 300 ms.
                if (millisUntilFinished <= 998000l) {
                    plusMinutes();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        orderPlusTimer.start();
    }

    private void plusMinutesCancel() {
        if (orderPlusTimer != null) {
            orderPlusTimer.cancel();
            orderPlusTimer = null;
        }
    }

    /**
     * notifyYueAndNeed returns the shortfall, so any positive value blocks the order. It also
     * refreshes the balance text before the check.
     */
    private void createOrder() {

        // 创建订单时候检测余额是否充足
        double yue = notifyYueAndNeed();
        if (yue > 0) {
            showToast("余额不足，充点钱吧");
            return;
        }
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);

        if (!TextUtils.isEmpty(content)) {
            MobclickAgent.onEvent(this, "ClickNextWithHaveAddInfoInCreatOrder");
        } else {
            MobclickAgent.onEvent(this, "ClickNextWithNoAddInfoInCreatOrder");
        }

        showLoadingDialog("订单创建中...", false);
        // The request runs on the io scheduler and the result is handled on the main thread. The
        // loading dialog is hidden on both the success and the error path.
        createOrderObservable(t).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // Status "1" counts as success, but the screen only moves on when an order
                    // number is present; otherwise it just hides the dialog.
                    if ("1".equals(result.status)) {
                        if (result.data != null && result.data.order_num != null) {
                            jump(result.data.order_num, t + "");
                        }
                    } else {
                        showToast(result.msg);
                    }
                    hideLoadingDialog();
                }, throwable -> {
                    handleError(throwable);
                    hideLoadingDialog();
                });


    }

    /**
     * With no text and no images, it sends a plain request with the fixed last argument "0".
     * Otherwise it sends a multipart request even when only one of the two is set; for example,
     * text without images sends zero file parts and a num of "0".
     */
    private Observable<OrderCreateResult> createOrderObservable(int t) {

        Observable<OrderCreateResult> observable;
        if (TextUtils.isEmpty(content) && list.size() == 0) {
            observable = getOrderHttpProxy().createOrderWithoutImages(doctor.d_id, AccountManager.getAccountManager().getUser().u_id, t + "", "0");
        } else {
            // 带有信息和图片的
            MultipartBody.Part[] bodys = new MultipartBody.Part[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // Each Uri is turned into a file path through PicPathUtil, and the file is sent as
                // part "describe_imgs" followed by a 1-based index. Three images become
                // describe_imgs1..describe_imgs3, and num carries "3".
                File file = new File(PicPathUtil.getPath(AppProxy.getAppProxy().getContext(), list.get(i)));
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("describe_imgs" + (i + 1), file.getName(), requestBody);
                bodys[i] = body;
            }
            RequestBody did = RequestBody.create(MediaType.parse("multipart/form-data"), doctor.d_id);
            RequestBody uid = RequestBody.create(MediaType.parse("multipart/form-data"), AccountManager.getAccountManager().getUser().u_id);
            RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), content);
            RequestBody minute = RequestBody.create(MediaType.parse("multipart/form-data"), t + "");
            RequestBody num = RequestBody.create(MediaType.parse("multipart/form-data"), list.size() + "");

            observable = getOrderHttpProxy().createOrder(did, uid, desc, minute, num, bodys);

        }
        return observable;

    }


    /**
     * Finishing here removes the create screen, so going back from the success screen does not
     * return to this form.
     */
    private void jump(String orderNum, String time) {
        OrderCreateSuccessActivity.launch(this, doctor, orderNum, time);
        finish();
    }

    /**
     * Recomputes the same shortfall as notifyYueAndNeed without touching the views. A positive
     * shortfall is divided by 100 and truncated to prefill the charge amount; for example, a
     * shortfall of 250 becomes "2" and 99 becomes "0". With no shortfall the amount field is left
     * blank.
     */
    private void addCharge() {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        double totalPrice = t * Double.parseDouble(doctor.price);
        LogUtil.e("总价:" + totalPrice);
        double userYue = Double.parseDouble(AccountManager.getAccountManager().getUser().money);
        LogUtil.e("余额:" + userYue);
        double yueNeed = totalPrice - userYue;
        LogUtil.e("还需:" + yueNeed);

        // 填写充值金额的时候 填入还需的余额  注意单位
        if (yueNeed > 0) {

            ChargeActivity.launch(this, "", ((int) (yueNeed / 100)) + "", 1);
        } else {
            ChargeActivity.launch(this, "", "", 1);
        }

    }

    /**
     * Lowers the count by one only while it is above 15, so 15 is the floor; at 15 it shows a
     * toast instead.
     */
    private void minusMinutes() {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        if (t > 15) {
            mTextViewTime.setText((t - 1) + "分钟");
            notifyYueAndNeed();
        } else {
            showToast("最少15分钟起");
        }
    }

    /**
     * Has no upper bound; each call adds one and refreshes the balance display.
     */
    private void plusMinutes() {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        mTextViewTime.setText((t + 1) + "分钟");
        notifyYueAndNeed();
    }

    private void plusTenMinutes() {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        mTextViewTime.setText((t + 10) + "分钟");
        notifyYueAndNeed();

    }

    /**
     * The text-side views are filled only when a doctor was passed in. The price line shows the
     * per-minute rate from doctor.price, and the photo is loaded only when a thumbnail URL is
     * present.
     */
    private void bindData() {
        if (doctor != null) {
            mLayoutDefault.setVisibility(View.VISIBLE);
            mLayoutEdit.setVisibility(View.GONE);
            mTextViewName.setText(doctor.name);
            mTextViewZhiwu.setText(doctor.zhiwu);
            mTextViewShanChang.setText(doctor.hospital_name);
            mTextViewPrice.setText("￥" + FormatUtil.formatMoney(Double.parseDouble(doctor.price)) + "元/分钟");
            notifyYueAndNeed();
            if (!TextUtils.isEmpty(doctor.nic_thumb))
                Picasso.with(this).load(doctor.nic_thumb).into(mPhotoView);

        }
    }

    /**
     * Total price is minutes times doctor.price, and the return value is total minus the user's
     * money. For example, 15 minutes at 2.0 with 10 in money gives 30 - 10 = 20, so a "还需" line
     * with 20 is shown. A result of zero or less shows the current balance alone and clears the
     * shortfall text.
     */
    private double notifyYueAndNeed() {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        double totalPrice = t * Double.parseDouble(doctor.price);
        LogUtil.e("总价:" + totalPrice);
        double userYue = Double.parseDouble(AccountManager.getAccountManager().getUser().money);
        LogUtil.e("余额:" + userYue);
        double yueNeed = totalPrice - userYue;
        LogUtil.e("还需:" + yueNeed);


        // The minus icon turns grey only at exactly 15, the same floor minusMinutes enforces.
        if (t == 15) {
            mImageViewMinus.setImageResource(R.drawable.minus_gray);
        } else {
            mImageViewMinus.setImageResource(R.drawable.btn_minus);
        }
        if (yueNeed > 0) {
            mTextViewYue.setText("余额 ￥" + FormatUtil.formatMoney(userYue) + "还需");
            mTextViewNeed.setText("￥" + FormatUtil.formatMoney(yueNeed));
        } else {
            mTextViewYue.setText("当前余额 ￥" + FormatUtil.formatMoney(userYue));
            mTextViewNeed.setText("");
        }

        return yueNeed;

    }

    private void initViews() {
        mLayoutNotice = findView(this, R.id.ll_oc_notice);
        mPhotoView = findView(this, R.id.dcpv_oc);
        mTextViewName = findView(this, R.id.tv_oc_name);
        mTextViewZhiwu = findView(this, R.id.tv_oc_zhiwu);
        mTextViewShanChang = findView(this, R.id.tv_oc_shanchang);
        mTextViewPrice = findView(this, R.id.tv_oc_price);
        mTextViewTime = findView(this, R.id.tv_oc_time);
        mImageViewMinus = findView(this, R.id.iv_oc_minus);
        mImageViewPlus = findView(this, R.id.iv_oc_plus);
        mTextViewYue = findView(this, R.id.tv_oc_yue);
        mTextViewNeed = findView(this, R.id.tv_oc_need_money);
        mTextViewCharge = findView(this, R.id.tv_oc_charge);
        mTextViewNext = findView(this, R.id.tv_oc_next);
        mImageUploadView = findView(this, R.id.iuv_oc);
        mLayoutDefault = findView(this, R.id.ll_oc_default);
        mLayoutDefaultGoEdit = findView(this, R.id.ll_oc_default_goedit);
        mLayoutEdit = findView(this, R.id.ll_oc_edit);
        mTextViewEdit = findView(this, R.id.tv_oc_edit);
        mTextViewContent = findView(this, R.id.tv_oc_content);
    }

    /**
     * Creates the HTTP proxy on first use and reuses it afterwards.
     */
    public OrderHttpProxy getOrderHttpProxy() {
        if (orderHttpProxy == null) {
            orderHttpProxy = createHttpProxy(OrderHttpProxy.class);
        }
        return orderHttpProxy;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, for example after returning from
        // ChargeActivity. This is meant to let later balance checks read an updated account.
        AccountManager.getAccountManager().update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 按住加号时关闭页面，停止连加
        plusMinutesCancel();
    }
}
