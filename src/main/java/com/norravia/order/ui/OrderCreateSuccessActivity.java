/*
 * Shows the confirmation screen after an order is placed, with a message built from the doctor and
 * the minutes passed in the launching Intent. The "now" button asks the order proxy to place a
 * call. The request runs on a new thread and is handled on the main thread. When the response
 * qualifies, a dialog opens and a five-second timer then toasts, opens the main screen and
 * finishes. The "later" button goes straight to the main screen. The timer is kept in a field so
 * onDestroy can cancel it.
 */
package com.norravia.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.order.OrderHttpProxy;
import com.norravia.picker.makecall.MakeCallAlertDialog;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderCreateSuccessActivity extends BaseActivity {
    private TextView mTextViewMessage;
    private TextView mTextViewNow;
    private TextView mTextViewLater;
    private OrderHttpProxy orderHttpProxy;
    private CountDownTimer countDownTimer;

    /**
     * The extra keys "doctor", "orderNum" and "time" must match the ones read in bindData and
     * bindClick. The doctor is read back with getSerializableExtra, so it must travel as a
     * Serializable.
     */
    public static void launch(@NonNull Context mContext, Doctor doctor, String orderNum, String time) {
        Intent intent = new Intent(mContext, OrderCreateSuccessActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("time",time);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_create_success);
        addBackHeaderView(this, R.id.bhv_nav, "购买");
        // initViews must run first because bindData and bindClick dereference the view fields it
        // assigns.
        initViews();
        bindData();
        bindClick();
    }

    private void bindClick() {
        mTextViewNow.setOnClickListener((v -> {
            MobclickAgent.onEvent(this,"ClickImmediatelyConsultInCreatOrderSuccess");
            String orderNum = getIntent().getStringExtra("orderNum");
            Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");
            // The username comes from the logged-in account and the phone number from the doctor
            // extra. The order number and doctor are captured when the click happens, not when the
            // activity is created.
            asyncRequest(() -> getOrderHttpProxy().makeCall(orderNum, AccountManager.getAccountManager().getUser().username, doctor.doctor_tel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(result -> {
                        // Comparing from the literal side means a null status or type simply fails
                        // the match. Status "1" with type "3" opens the dialog and type "2" shows
                        // a failure toast. Any other type shows nothing. A status other than "1"
                        // shows the server's msg.
                        if ("1".equals(result.status)) {
                            if ("3".equals(result.data.type)) {
                                showMakeCallAlertDialog();
                            } else if ("2".equals(result.data.type)) {
                                showToast("呼叫失败");
                            }
                        } else {
                            showToast(result.msg);
                        }
                    }, (throwable -> handleError(throwable))));
        }));
        mTextViewLater.setOnClickListener((v -> {
            // Passes 1 to MainActivity.launch, the same value used after a successful call, then
            // finishes so Back does not return here.
            MainActivity.launch(this, 1);
            MobclickAgent.onEvent(this,"ClickLaterConsultInCreatOrderSuccess");
            finish();
        }));
    }

    private void showMakeCallAlertDialog() {
        try {
            MakeCallAlertDialog makeCallAlertDialog = new MakeCallAlertDialog(this);
            makeCallAlertDialog.show();
            // Runs for 5000 ms in 1000 ms ticks. onTick is empty, so only onFinish matters, about
            // five seconds after the dialog appears.
            countDownTimer = new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    showToast("呼叫成功，准备接听来电吧。");
                    makeCallAlertDialog.dismiss();
                    MainActivity.launch(OrderCreateSuccessActivity.this, 1);
                    finish();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    private void bindData() {
        Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        String time = getIntent().getStringExtra("time");
        mTextViewMessage.setText("你已经向" + doctor.name + "购买了" + time + "分钟的电话咨询，准备好问题就开始咨询吧。如有疑问请致电" + getString(R.string.phone_number));
    }

    private void initViews() {
        mTextViewMessage = findView(this, R.id.tv_ocs_msg);
        mTextViewNow = findView(this, R.id.tv_ocs_now);
        mTextViewLater = findView(this, R.id.tv_ocs_later);
    }

    /**
     * The proxy is created on first use and reused for later clicks.
     */
    public OrderHttpProxy getOrderHttpProxy() {
        if (orderHttpProxy == null)
            orderHttpProxy = createHttpProxy(OrderHttpProxy.class);
        return orderHttpProxy;
    }

    /**
     * Cancelling keeps onFinish from toasting, launching MainActivity and finishing after this
     * activity has already been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
