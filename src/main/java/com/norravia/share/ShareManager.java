/*
 * Shares a doctor's name and link as plain text to QQ or WeChat by sending an ACTION_SEND intent
 * aimed at that app, or shows a toast when no installed app can take it.
 */
package com.norravia.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norravia.haopifu.AppProxy;
import com.norravia.util.ToastUtil;
import com.norravia.zixun.bean.Doctor;

/**
 * Shares a doctor's name and link as plain text through the QQ or WeChat app.
 */
public class ShareManager {

    private static ShareManager shareManager;

    /**
     * Created on first call and then reused.
     */
    public static ShareManager getInstance() {
        if (shareManager == null) {
            shareManager = new ShareManager();
        }
        return shareManager;
    }

    public void shareToQQ(Activity activity, Doctor doctor) {
        Intent intent = buildIntent(doctor);
        intent.setPackage("com.tencent.mobileqq");
        send(activity, intent, "未安装QQ");
    }

    /**
     * scene 0 shares to a WeChat chat, 1 to Moments.
     */
    public void shareToWx(Doctor doctor, int scene) {
        Intent intent = buildIntent(doctor);
        if (scene == 1) {
            // Scene 1 names the Moments share screen directly; any other value, not only 0, goes
            // to the WeChat package.
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        } else {
            intent.setPackage("com.tencent.mm");
        }
        // The application context is used below, and it needs a new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send(AppProxy.getAppProxy().getContext(), intent, "未安装微信");
    }

    private Intent buildIntent(Doctor doctor) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, doctor.name + " " + doctor.share_url);
        return intent;
    }

    private void send(Context context, Intent intent, String notInstalled) {
        // Checking first avoids the exception startActivity throws when no activity matches.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            ToastUtil.showToast(context, notInstalled);
        } else {
            context.startActivity(intent);
        }
    }
}
