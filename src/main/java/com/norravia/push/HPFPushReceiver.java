/*
 * Receives JPush broadcasts. On registration it binds the logged-in user's u_id as the push alias.
 * On a custom message it parses the JSON payload into an order, audit or deposit message according
 * to its type field. handleMessage then posts one notification per message, refreshing the account
 * for deposit and audit results and adding a tap target for order and audit ones. The type string
 * serves as both the notification id and the pending-intent request code.
 */
package com.norravia.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.norravia.haopifu.R;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.login.AccountManager;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.push.message.AuditMessage;
import com.norravia.push.message.DepositMessage;
import com.norravia.push.message.Message;
import com.norravia.push.message.OrderMessage;
import com.norravia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HPFPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // The alias is bound only while an account is logged in; otherwise registration does
            // nothing further here.
            if (AccountManager.getAccountManager().isAccountLogin())
                JPushInterface.setAlias(context, AccountManager.getAccountManager().getUser().u_id, null);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String push = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtil.e("PUSH_MSG:" + push);
            try {
                JSONObject pushObj = new JSONObject(push);
                String type = pushObj.optString("type");
                String msg = pushObj.optString("msg");
                // Only types "1", "2" and "3" are handled; a missing or other type matches no
                // case, so no notification is posted.
                switch (type) {
                    case "1": // 订单消息
                        OrderMessage order = new OrderMessage();
                        order.type = type;
                        order.msg = msg;
                        order.checkType = pushObj.optString("check_type");
                        order.orderNum = pushObj.optString("order_num");
                        handleMessage(context, order);
                        break;
                    case "2": // 审核结果
                        AuditMessage audit = new AuditMessage();
                        audit.type = type;
                        audit.msg = msg;
                        audit.fail_reson = pushObj.optString("fail_reson");
                        audit.review_status = pushObj.optString("review_status");
                        handleMessage(context, audit);
                        break;
                    case "3": // 充值结果
                        DepositMessage deposit = new DepositMessage();
                        deposit.type = type;
                        deposit.msg = msg;
                        handleMessage(context, deposit);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a notification for an already parsed message. message.type goes through
     * Integer.parseInt, so it has to be numeric; the callers above only pass "1", "2" or "3".
     */
    private void handleMessage(Context context, Message message) {
        NotificationCompat.Builder build = new NotificationCompat.Builder(context);
        build.setSmallIcon(R.drawable.icon_app); // 小图标
        build.setTicker("您有新的消息"); // 再状态栏上显示的提示文字
        build.setContentTitle(context.getString(com.norravia.base.R.string.app_name));
        build.setContentText(message.msg); // 内容
        build.setAutoCancel(true);
        // DEFAULT_ALL turns on the default sound, vibration and lights together.
        build.setDefaults(NotificationCompat.DEFAULT_ALL);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (message instanceof OrderMessage) {
            Intent intent = OrderDetailActivity.launchFromPush(context, (OrderMessage) message);
            // The request code equals the type, and FLAG_UPDATE_CURRENT is set. A later order push
            // therefore rewrites the extras of the earlier pending intent, and tapping opens the
            // newest order.
            PendingIntent pintent = PendingIntent.getActivity(context, Integer.parseInt(message.type), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            build.setContentIntent(pintent);
        } else if (message instanceof DepositMessage) {
            // Deposit results only refresh account data; their notification has no content intent,
            // so tapping it opens nothing.
            AccountManager.getAccountManager().update();
        } else if (message instanceof AuditMessage) {
            AccountManager.getAccountManager().update();
            Intent intent = JoinDoctorStep1Activity.launchFromPush(context);
            PendingIntent pintent = PendingIntent.getActivity(context, Integer.parseInt(message.type), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            build.setContentIntent(pintent);
        }
        // 设置好点击意图后再发出通知
        manager.notify(Integer.parseInt(message.type), build.build());
    }
}
