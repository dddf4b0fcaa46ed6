package com.norravia.haopifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norravia.cache.EasyCacheManager;
import com.norravia.common.HeaderBuilder;
import com.norravia.util.LogUtil;
import com.norravia.util.ToastUtil;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: view lookup, the back header, toasts, error handling, HTTP and cache
 * proxies, and requests that are unsubscribed when the activity is destroyed.
 */
public class BaseActivity extends FragmentActivity {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    private HeaderBuilder mHeaderBuilder;
    private ProgressDialog mLoadingDialog;
    private boolean swipeBackEnable = true;

    /**
     * A request to run; its Subscription is kept until the activity or fragment is destroyed.
     */
    public interface AsyncRequest {
        Subscription request();
    }

    public static <T extends View> T findView(Activity a, int id) {
        return a.findViewById(id);
    }

    public static <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void addBackHeaderView(BaseActivity a, int headerId, CharSequence title) {
        mHeaderBuilder = new HeaderBuilder(a, headerId, title);
        mHeaderBuilder.build();
    }

    public void addBackHeaderView(BaseActivity a, int headerId, CharSequence title, CharSequence rightText) {
        mHeaderBuilder = new HeaderBuilder(a, headerId, title).rightText(rightText);
        mHeaderBuilder.build();
    }

    public void addBackHeaderView(BaseActivity a, int headerId, CharSequence title, int rightImageRes) {
        mHeaderBuilder = new HeaderBuilder(a, headerId, title).rightImage(rightImageRes);
        mHeaderBuilder.build();
    }

    /**
     * The builder from the last addBackHeaderView call, so callers can change it and build again.
     */
    public HeaderBuilder getHeaderBuilder() {
        return mHeaderBuilder;
    }

    public void onBackClicked() {
        finish();
    }

    /**
     * The header's right-hand text or icon was tapped. Does nothing unless overridden.
     */
    public void onExtraClicked() {
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * e may be null.
     */
    public void handleError(Throwable e) {
        showToast("网络异常，请稍后重试");
        LogUtil.e("request failed: " + e);
    }

    public void asyncRequest(AsyncRequest r) {
        mSubscriptions.add(r.request());
    }

    public <T> T createHttpProxy(Class<T> cls) {
        return AppProxy.getAppProxy().getRetrofit().create(cls);
    }

    public <T> T createCacheProxy(Class<T> cls) {
        return EasyCacheManager.getInstance().create(cls);
    }

    /**
     * Only stored; nothing reads it yet.
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public void showLoadingDialog(String msg, boolean cancelable) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
        }
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }
}
