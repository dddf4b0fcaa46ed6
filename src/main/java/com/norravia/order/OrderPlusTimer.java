/*
 * Runs a countdown on the main thread, calling onTick every interval and onFinish once at the end.
 * start fixes a deadline and posts the first message. Each handled message recomputes the time
 * left from that deadline and reposts itself, so slow ticks do not push the end later. cancel and
 * the handler share the cancelled flag and the deadline under the instance lock.
 */
package com.norravia.order;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 基于主线程 Handler 的倒计时器
 */
public abstract class OrderPlusTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    private static final int MSG = 1;

    public OrderPlusTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Can be called again to restart: it clears the flag and sets a fresh deadline, and the first
     * message is sent at once, so the first tick gets nearly the full duration.
     */
    public synchronized final OrderPlusTimer start() {
        mCancelled = false;
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            synchronized (OrderPlusTimer.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // For example, an interval of 1000 with onTick taking 2300 ms gives a delay of
                    // -1300, which the loop raises to 700.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
