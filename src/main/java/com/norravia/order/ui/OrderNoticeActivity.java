/*
 * Shows a full-screen, untitled notice that slides up when opened and slides down when closed.
 * Tapping the background layout closes it.
 */
package com.norravia.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norravia.haopifu.R;

public class OrderNoticeActivity extends Activity {

    public static void launch(Activity mContext) {
        mContext.startActivity(new Intent(mContext, OrderNoticeActivity.class));
        // The enter animation has to be set right after startActivity to apply to this transition.
        mContext.overridePendingTransition(R.anim.roll_up,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_order_notice);
        // Consume clicks on the image so they don't close the notice
        findViewById(R.id.iv_on).setOnClickListener((v -> {
        }));
        // Tapping the background closes the notice, and clicks on the image never reach this
        // listener.
        findViewById(R.id.rl_on).setOnClickListener(v -> finish());
    }

    /**
     * Setting the exit animation here applies it to every close path, including the default Back
     * handling, which calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.roll_down);
    }
}
