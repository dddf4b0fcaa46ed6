/*
 * Recharges the user's balance through a server-issued payment charge. launch passes an order
 * number, a preset amount and a source code as extras, and onCreate reads them back. The user
 * picks WeChat or Alipay and enters a whole-number amount; the charge button builds a
 * PaymentRequest, and PaymentTask posts it off the main thread. PaymentTask hands a returned data
 * object to Pingpp.createPayment, and onActivityResult reads the payment outcome. While a request
 * is in flight the click listeners are replaced by no-ops, and bindClick restores them after a
 * failure or a returned payment result.
 */
package com.norravia.charge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingplusplus.android.Pingpp;
import com.norravia.haopifu.AppConfig;
import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.HPFInterceptor;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the channel parameter; charge() also chooses its analytics event by these values.
     */
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";

    /**
     * Source codes passed in the from extra; only FROM_WALLET changes the success path, which then
     * opens ChargeResultActivity.
     */
    public static final int FROM_ORDER_CREATE = 1;
    public static final int FROM_ORDER_CONTINUE = 2;
    public static final int FROM_WALLET = 3;

    /**
     * Set in processIntent and falls back to FROM_WALLET when the extra is absent.
     */
    public int from;

    private EditText mEditTextCharge;
    private LinearLayout mLayoutWeiXin;
    private LinearLayout mLayoutAliPay;
    private TextView mBtnCharge;

    private ImageView mImageViewAlipay;
    private ImageView mImageViewWeixin;

    private String currentAmount = "";
    /**
     * Starts on WeChat; onClick switches it, and the value is read when the charge button is
     * pressed.
     */
    private String channel = CHANNEL_WECHAT;

    /**
     * A null or empty order_num makes PaymentRequest leave order_num out of the request body.
     */
    public static void launch(Context mContext, String order_num, String money, int from) {
        Intent intent = new Intent(mContext, ChargeActivity.class);
        intent.putExtra("order_num", order_num);
        intent.putExtra("money", money);
        intent.putExtra("from", from);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        addBackHeaderView(this, R.id.bhv_nav, "充值");
        // processIntent runs first so from is set, and initViews must precede bindData and
        // bindClick, which use the view fields it assigns.
        processIntent();
        initViews();
        addTextWatcher();
        bindData();
        bindClick();
    }

    private void bindData() {
        String money = getIntent().getStringExtra("money");
        // Prefills the amount and puts the cursor at its end; for example, "50" leaves the cursor
        // at index 2.
        if (!TextUtils.isEmpty(money)) {
            mEditTextCharge.setText(money);
            mEditTextCharge.setSelection(money.length());
        }
    }

    private void processIntent() {
        from = getIntent().getIntExtra("from", FROM_WALLET);
        MobclickAgent.onEvent(this, "EnterChargePage");
    }

    /**
     * Also re-enables input after PaymentTask.onPreExecute swapped these listeners for no-ops.
     */
    private void bindClick() {
        mLayoutWeiXin.setOnClickListener(this);
        mLayoutAliPay.setOnClickListener(this);
        mBtnCharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_charge_alipay) {// select alipay
            channel = CHANNEL_ALIPAY;
            selectedAliPay();
        } else if (v.getId() == R.id.ll_charge_weixin) {// select weixin
            channel = CHANNEL_WECHAT;
            selectedWeiXin();
        } else if (v.getId() == R.id.tv_act_charge) {// charge button
            // The amount is taken in whole units; Integer.valueOf rejects text such as "12.5" with
            // NumberFormatException.
            String amountText = mEditTextCharge.getText().toString();
            if (TextUtils.isEmpty(amountText)) {
                // empty
                showToast("请输入充值金额");
            } else {
                int amount = Integer.valueOf(amountText);
                String order_num = getIntent().getStringExtra("order_num");
                charge(channel, amount, order_num);
            }
        }
    }

    /**
     * The two selectors are kept mutually exclusive by setting both icons on every switch.
     */
    private void selectedWeiXin() {
        mImageViewWeixin.setImageResource(R.drawable.pay_circle_yes);
        mImageViewAlipay.setImageResource(R.drawable.pay_circle_no);
    }

    private void selectedAliPay() {
        mImageViewAlipay.setImageResource(R.drawable.pay_circle_yes);
        mImageViewWeixin.setImageResource(R.drawable.pay_circle_no);
    }

    private void charge(String channel, int amount, String order_num) {

        PaymentRequest paymentRequest = new PaymentRequest(channel, amount, order_num);
        // The task starts before logging; a channel outside the two constants logs no event.
        new PaymentTask().execute(paymentRequest);

        switch (channel) {
            case CHANNEL_ALIPAY:
                MobclickAgent.onEvent(this, "ClickChargeWithAli");
                break;
            case CHANNEL_WECHAT:
                MobclickAgent.onEvent(this, "ClickChargeWithWechat");
                break;
        }
    }

    /**
     * Holds one charge's parameters; toString renders them as the form-encoded request body.
     */
    class PaymentRequest {
        String channel;
        int amount;
        String order_num;

        public PaymentRequest(String channel, int amount, String order_num) {
            this.channel = channel;
            this.amount = amount;
            this.order_num = order_num;
        }

        @Override
        public String toString() {
            // For example, user 7 with amount 100 on wx and no order number gives
            // u_id=7&money=100&channel=wx; a non-empty order number adds &order_num=....
            if (TextUtils.isEmpty(order_num)) {
                return "u_id=" + AccountManager.getAccountManager().getUser().u_id
                        + "&money=" + amount
                        + "&channel=" + channel;
            }
            return "u_id=" + AccountManager.getAccountManager().getUser().u_id
                    + "&money=" + amount
                    + "&channel=" + channel
                    + "&order_num=" + order_num;
        }
    }

    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {
            // No-op listeners absorb repeated taps so a second request cannot start while this one
            // runs.
            mLayoutAliPay.setOnClickListener(view -> {
            });
            mLayoutWeiXin.setOnClickListener(view -> {
            });
            mBtnCharge.setOnClickListener(view -> {
            });
        }

        @Override
        protected String doInBackground(PaymentRequest... mR) {
            // Stays null when postJson throws, and onPostExecute treats null like an empty reply.
            String result = null;
            PaymentRequest paymentRequest = mR[0];
            String params = paymentRequest.toString();
            String url = AppConfig.API_HOST + "/pay_charge";
            try {
                result = postJson(url, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String res) {
            // An empty reply restores clicks and reports a generic error through
            // handleError(null).
            if (TextUtils.isEmpty(res)) {
                bindClick();
                handleError(null);
            } else {
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.has("status")) {
                        // 成功
                        if ("1".equals(object.getString("status"))) {
                            // getJSONObject throws when data is missing or not an object, which
                            // lands in the catch below.
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                jump(data.toString());
                            }
                        } else {
                            // 失败
                            bindClick();
                            // Any other status shows the server's msg text.
                            showToast(object.getString("msg"));
                        }
                    } else {
                        bindClick();
                        handleError(null);
                    }
                } catch (Exception e) {
                    // Malformed JSON restores clicks but shows no message.
                    bindClick();
                    e.printStackTrace();
                }
            }
        }
    }

    private void jump(String data) {
        // The payment result comes back to onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(ChargeActivity.this, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user is sent away whenever the page resumes, including after returning from
        // payment.
        if (!AccountManager.getAccountManager().isAccountLogin()) {
            finish();
            return;
        }
    }

    private void addTextWatcher() {
    }

    private void initViews() {
        mEditTextCharge = findView(this, R.id.etv_charge);

        mLayoutWeiXin = findView(this, R.id.ll_charge_weixin);
        mLayoutAliPay = findView(this, R.id.ll_charge_alipay);

        mBtnCharge = findView(this, R.id.tv_act_charge);
        mImageViewAlipay = findView(this, R.id.iv_charge_alipay);
        mImageViewWeixin = findView(this, R.id.iv_charge_weixin);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded POST on the calling thread, so it must
     * run off the main thread as doInBackground does.
     */
    private static String postJson(String url, String params) throws IOException {
        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();

        HPFInterceptor loggingInterceptor = new HPFInterceptor();
        // A fresh client is built per call, with HPFInterceptor added to its interceptor chain.
        client = client.newBuilder()
                .addInterceptor(loggingInterceptor)
                .build();

        Response response = client.newCall(request).execute();
        // The body is returned whatever the HTTP status, so an error page reaches onPostExecute
        // and is parsed like any reply.
        return response.body().string();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, so the listeners disabled during PaymentTask are always restored.
        bindClick();

        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is inspected; other result codes leave the page open without a
            // message.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                //程序正常结束
                if ("success".equals(result)) {
                    // Account data is refreshed before leaving so the new balance can be picked
                    // up.
                    AccountManager.getAccountManager().update();
                    if (from == FROM_WALLET) {
                        ChargeResultActivity.launch(this);
                        finish();
                    } else {
                        showToast("充值成功");
                        finish();
                    }
                } else {
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                    // Any pay_result other than "success" shows the error_msg extra as a toast.
                    showToast(errorMsg);
                }

            }
        }
    }

}
