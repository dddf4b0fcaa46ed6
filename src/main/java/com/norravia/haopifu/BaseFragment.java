package com.norravia.haopifu;

import android.support.v4.app.Fragment;
import android.view.View;

import com.norravia.cache.EasyCacheManager;
import com.norravia.util.LogUtil;
import com.norravia.util.ToastUtil;

import rx.subscriptions.CompositeSubscription;

/**
 * Fragment counterpart of BaseActivity. Requests made through asyncRequest are unsubscribed in
 * onDestroy.
 */
public class BaseFragment extends Fragment {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    public <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public <T> T createHttpProxy(Class<T> cls) {
        return AppProxy.getAppProxy().getRetrofit().create(cls);
    }

    public <T> T createCacheProxy(Class<T> cls) {
        return EasyCacheManager.getInstance().create(cls);
    }

    public void asyncRequest(BaseActivity.AsyncRequest r) {
        mSubscriptions.add(r.request());
    }

    /**
     * Skipped once the fragment is detached, because ToastUtil ignores a null context.
     */
    public void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    /**
     * e may be null.
     */
    public void handleError(Throwable e) {
        showToast("网络异常，请稍后重试");
        LogUtil.e("request failed: " + e);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }
}
