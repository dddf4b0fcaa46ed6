/*
 * Lets the user choose how many minutes of a doctor's phone consultation to buy, then submits the
 * purchase. The minute count is stored only as the text of mTextViewTime, in the form "N分钟". Every
 * handler reads it back by dropping the last two characters and parsing the rest. After each
 * change, notifyYueAndNeed recomputes the cost against the account balance and updates the minus
 * icon and the shortfall text. Holding the plus button runs a repeating OrderPlusTimer until
 * release, cancel or onDestroy. createOrder sends the order number and minutes through
 * OrderHttpProxy and returns to MainActivity when the status is "1".
 */
package com.norravia.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norravia.charge.ui.ChargeActivity;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.order.OrderHttpProxy;
import com.norravia.order.OrderPlusTimer;
import com.norravia.util.FormatUtil;
import com.norravia.util.LogUtil;
import com.norravia.view.DoubleCirclePhotoView;
import com.norravia.zixun.bean.Doctor;
import com.umeng.analytics.MobclickAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderBuyTimeActivity extends BaseActivity
{

    Doctor doctor;

    private OrderHttpProxy orderHttpProxy;

    /**
     * Serves as both the starting minute count and the lowest count minusMinutes allows.
     */
    private int needTime = 0;

    private LinearLayout mLayoutNotice;
    private DoubleCirclePhotoView mPhotoView;
    private TextView mTextViewName;
    private TextView mTextViewZhiwu;
    private TextView mTextViewShanChang;
    private ImageView mImageViewMinus;
    private ImageView mImageViewPlus;
    private TextView mTextViewYue;
    private TextView mTextViewNeed;
    private TextView mTextViewCharge;
    private TextView mTextViewTime;
    private TextView mTextViewNext;
    private TextView mTextViewPrice;

    /**
     * The order number travels only as an extra and is read back in createOrder. The doctor is
     * recovered with getSerializableExtra, so it must survive serialization.
     */
    public static void launchNoTime(Context mContext, Doctor doctor, int time, String
            orderNum)
    {
        Intent intent = new Intent(mContext, OrderBuyTimeActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("time", time);
        intent.putExtra("orderNum", orderNum);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_buy_time);

        // Must run before bindData, which reads doctor and needTime.
        processIntent();

        addBackHeaderView(this, R.id.bhv_nav, "电话咨询");


        // Views must be found before bindData and bindClick touch them.
        initViews();

        bindData();

        bindClick();

    }

    private void processIntent()
    {
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        // Falls back to 15 minutes when the caller passed no "time" extra.
        needTime = getIntent().getIntExtra("time", 15);
    }

    private void bindClick()
    {
        mLayoutNotice.setOnClickListener(view -> {
            OrderNoticeActivity.launch(OrderBuyTimeActivity.this);
            MobclickAgent.onEvent(OrderBuyTimeActivity.this,
                    "ClickImportantNoteInCreatOrder");
        });

        mImageViewMinus.setOnClickListener(view -> {

            minusMinutes();
        });

        mTextViewCharge.setOnClickListener(view -> {
            addCharge();
            MobclickAgent.onEvent(OrderBuyTimeActivity.this, "ClickRechargeInCreatOrder");
        });

        mTextViewNext.setOnClickListener(view -> createOrder());

        // A touch listener is used instead of a click listener so a press can be timed.
        // ACTION_DOWN starts a repeating timer. A release under 2000 ms adds a single minute. Any
        // release or cancel stops the timer.
        mImageViewPlus.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        timeTouch = System.currentTimeMillis();
                        plusMinutesContinue();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - timeTouch < 2000)
                        {
                            plusMinutes();
                        }
                        plusMinutesCancel();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 手势被取消时也停止连加
                        plusMinutesCancel();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what keeps the matching UP or
                // CANCEL coming to this listener.
                return true;
            }
        });
    }

    private long timeTouch;

    private OrderPlusTimer orderPlusTimer;

    private void plusMinutesContinue()
    {
        // Stops any earlier timer first, so a second ACTION_DOWN never leaves two timers adding
        // minutes at once.
        plusMinutesCancel();
        orderPlusTimer = new OrderPlusTimer(1000000, 300)
        {
            @Override
            public void onTick(long l)
            {
                // The 998000 threshold sits 2000 below the 1000000 given to the constructor. This
                // mirrors the 2000 ms cutoff in the touch handler, so early ticks of a short tap
                // add nothing.
                if (l <= 998000)
                {
                    plusMinutes();
                }
            }

            @Override
            public void onFinish()
            {

            }
        };
        orderPlusTimer.start();
    }

    private void plusMinutesCancel()
    {
        if (orderPlusTimer != null)
        {
            orderPlusTimer.cancel();
            orderPlusTimer = null;
        }
    }

    private void createOrder()
    {

        // Also refreshes the balance text. A positive result means the balance cannot cover the
        // order. For example, price "2", 20 minutes and balance 30 give 40 - 30 = 10, which blocks
        // the order.
        double need = notifyYueAndNeed();
        if (need > 0)
        {
            showToast("余额不足，充点钱吧");
            return;
        }

        String time = mTextViewTime.getText().toString();
        // Strips the two-character "分钟" suffix, so "20分钟" becomes 20. Text without that suffix
        // would make parseInt throw.
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);

        showLoadingDialog("提交中...", false);

        String orderNum = getIntent().getStringExtra("orderNum");

        // The request runs on a new thread and its result is handled on the main thread. The
        // loading dialog is hidden on success, on failure status and on error alike.
        getOrderHttpProxy().buyOrderTime(orderNum, t)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(r ->
        {
            if ("1".equals(r.status))
            {
                // Only status "1" counts as success. Any other status shows the server's msg and
                // keeps the page open.
                MainActivity.launch(this, 1);
                finish();
            } else
            {
                showToast(r.msg);
            }
            hideLoadingDialog();
        }, e ->
        {
            handleError(e);
            hideLoadingDialog();
        });

    }

    /**
     * Repeats the shortfall calculation from notifyYueAndNeed without updating any views, then
     * opens ChargeActivity.
     */
    private void addCharge()
    {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);

        double total = t * Double.parseDouble(doctor.price);
        LogUtil.e("总价:" + total);
        double yue = Double.parseDouble(AccountManager.getAccountManager().getUser()
                .money);
        LogUtil.e("余额:" + yue);
        double need = total - yue;
        LogUtil.e("还需:" + need);
        if (need > 0)
        {
            // A positive shortfall is divided by 100 and truncated to int. For example, a need of
            // 250 is passed as "2" and a need of 99 as "0". With no shortfall, an empty amount is
            // passed.
            ChargeActivity.launch(this, "", String.valueOf((int) (need / 100)), 1);
        } else
        {
            ChargeActivity.launch(this, "", "", 1);
        }
    }

    private void minusMinutes()
    {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        // Decrements only while above needTime, so the count never drops below the minimum.
        if (t > needTime)
        {
            mTextViewTime.setText((t - 1) + "分钟");
            notifyYueAndNeed();
        } else
        {
            showToast("最少需要" + needTime + "分钟");
        }
    }

    private void plusMinutes()
    {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        // No upper bound is enforced here. Both a single tap and each timer tick come through this
        // method.
        mTextViewTime.setText((t + 1) + "分钟");
        notifyYueAndNeed();
    }

    private void plusTenMinutes()
    {
        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);
        mTextViewTime.setText((t + 10) + "分钟");
        notifyYueAndNeed();
    }

    private void bindData()
    {

        // All binding, including the initial minute text that every other method parses, happens
        // only when a doctor was passed.
        if (doctor != null)
        {
            mTextViewName.setText(doctor.name);
            mTextViewZhiwu.setText(doctor.zhiwu);
            mTextViewShanChang.setText(doctor.hospital_name);

            mTextViewTime.setText(needTime + "分钟");

            // doctor.price is parsed as a number here and again in every cost calculation, so it
            // must be a numeric string.
            mTextViewPrice.setText("￥" + FormatUtil.formatMoney(Double.parseDouble(doctor.price)) + "元/分钟");

            notifyYueAndNeed();

            // The photo is loaded only when a thumbnail URL is present. Otherwise the view keeps
            // its layout default.
            if (!TextUtils.isEmpty(doctor.nic_thumb))
            {
                Picasso.with(this).load(doctor.nic_thumb).into(mPhotoView);
            }
        }
    }

    /**
     * Returns minutes × price − balance, so zero or a negative value means the balance suffices.
     * For example, 15 minutes at 3 with a balance of 50 gives −5. In that case only the balance is
     * shown and the need text is cleared.
     */
    private double notifyYueAndNeed()
    {

        String time = mTextViewTime.getText().toString();
        int t = Integer.parseInt(time.substring(0, time.length() - 2));
        LogUtil.e("分钟数:" + t);

        double total = t * Double.parseDouble(doctor.price);
        LogUtil.e("总价:" + total);
        double yue = Double.parseDouble(AccountManager.getAccountManager().getUser()
                .money);
        LogUtil.e("余额:" + yue);
        double need = total - yue;
        LogUtil.e("还需:" + need);

        // The minus icon turns gray exactly at the minimum, matching the limit enforced by
        // minusMinutes.
        if (t == needTime)
        {
            mImageViewMinus.setImageResource(R.drawable.minus_gray);
        } else
        {
            mImageViewMinus.setImageResource(R.drawable.btn_minus);
        }

        if (need > 0)
        {
            mTextViewYue.setText("余额 ￥" + FormatUtil.formatMoney(yue) + "还需");
            mTextViewNeed.setText("￥" + FormatUtil.formatMoney(need));
        } else
        {
            mTextViewYue.setText("当前余额 ￥" + FormatUtil.formatMoney(yue));
            mTextViewNeed.setText("");
        }
        return need;

    }

    private void initViews()
    {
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
    }

    /**
     * The proxy is created lazily on first use and then reused by later createOrder calls.
     */
    public OrderHttpProxy getOrderHttpProxy()
    {
        if (orderHttpProxy == null)
        {
            orderHttpProxy = createHttpProxy(OrderHttpProxy.class);
        }
        return orderHttpProxy;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The account is refreshed on every resume, including a return from ChargeActivity. The
        // balance text itself is recomputed only on the next change or submit.
        AccountManager.getAccountManager().update();
    }

    @Override
    protected void onDestroy()
    {
        // The timer is cancelled after super.onDestroy, so a press still held when the page closes
        // stops adding minutes.
        super.onDestroy();
        // 按住加号时关闭页面，停止连加
        plusMinutesCancel();
    }

}
