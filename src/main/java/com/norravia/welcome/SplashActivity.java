/*
 * Shows the splash layout for three seconds, then opens the main screen if a welcome marker is
 * cached, or else opens the welcome pages and caches the marker so later launches skip them.
 * Either way the splash finishes itself.
 */
package com.norravia.welcome;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;

public class SplashActivity extends BaseActivity {

	private WelcomeCacheProxy welcomeCacheProxy;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setSwipeBackEnable(false);
		// Counts 3000 ms in 1000 ms ticks; the ticks do nothing and only onFinish acts.
		timer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				dispatchTarget();
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving before the three seconds end opens nothing.
		timer.cancel();
		super.onDestroy();
	}

	private void dispatchTarget() {
		String welCache = getWelcomeCacheProxy().loadWelcome();
		if (!TextUtils.isEmpty(welCache)) {
			MainActivity.launch(SplashActivity.this, 0);
		} else {
			WelcomeActivity.launch(SplashActivity.this);
			// Written after the welcome pages are opened; any non-empty value sends the next
			// launch to MainActivity.
			getWelcomeCacheProxy().cacheWelcome("welcome");
		}
		finish();
	}

	/**
	 * Created once on first use and reused afterwards.
	 */
	public WelcomeCacheProxy getWelcomeCacheProxy() {
		if (welcomeCacheProxy == null) {
			welcomeCacheProxy = createCacheProxy(WelcomeCacheProxy.class);
		}
		return welcomeCacheProxy;
	}

}
