/*
 * A process-wide holder of the signed-in user. It restores the user from the local cache on
 * creation, writes every change back to the cache, and calls the server through the Retrofit login
 * API. login, update, localUpdate and logout each change the user and then notify the registered
 * listeners. The listeners are held weakly, so a listener that nothing else references stops
 * receiving events.
 */
package com.norravia.login;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norravia.cache.EasyCacheManager;
import com.norravia.haopifu.AppProxy;
import com.norravia.haopifu.BaseResponse;
import com.norravia.login.bean.LoginResult;
import com.norravia.login.bean.User;

import java.util.WeakHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户管理类
 */
public class AccountManager {

    /**
     * A null user means signed out, and a user with an empty token counts as signed out too; see
     * isAccountLogin.
     */
    private User user;

    private final LoginCacheProxy loginCacheProxy;
    private final LoginHttpProxy loginHttpProxy;
    /**
     * The field is volatile so that the double-checked locking in getAccountManager never hands
     * out a partly built instance.
     */
    private static volatile AccountManager accountManager;
    /**
     * Only the keys are used and the values are always null. Adding the same listener twice keeps
     * one entry.
     */
    private WeakHashMap<AccountListener, Object> hashMap = new WeakHashMap<>();

    /**
     * AppProxy's Retrofit must already be configured when the first getAccountManager call runs.
     */
    private AccountManager() {
        loginCacheProxy = EasyCacheManager.getInstance().create(LoginCacheProxy.class);
        user = loginCacheProxy.loadCachedUser();
        loginHttpProxy = AppProxy.getAppProxy().getRetrofit().create(LoginHttpProxy.class);
    }

    public static AccountManager getAccountManager() {
        if (accountManager == null) {
            synchronized (AccountManager.class) {
                if (accountManager == null) {
                    accountManager = new AccountManager();
                }
            }
        }
        return accountManager;
    }

    /**
     * The request runs on a new thread and the result arrives on the main thread. Only status "1"
     * replaces the user; any other status and any error are silently ignored.
     */
    public void update() {
        if (isAccountLogin())
            loginHttpProxy.updateUser(getUser().u_id, getUser().user_token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                        if ("1".equals(r.status)) {
                            user = r.user;
                            loginCacheProxy.cacheUser(r.user);
                            notifyUserUpdate();
                        }
                    }, e -> {
                    });
    }

    public void logout() {
        if (isAccountLogin()) {
            // The token is read before abortUser clears it. The local sign-out below does not wait
            // for the server's reply.
            loginHttpProxy.logout(getUser().u_id, getUser().user_token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(r -> {
                    }, e -> {
                    });
            abortUser();
        }
    }

    /**
     * This clears the user even when nobody is signed in, and it always sends onLogout.
     */
    public void abortUser() {
        loginCacheProxy.deleteUser();
        user = null;
        notifyUserLogout();
    }

    public User getUser() {
        return user;
    }

    /**
     * 更新本地用户信息
     */
    public void localUpdate(User user) {
        // Updates are ignored for a null user or while signed out, so this cannot be used to sign
        // in.
        if (user != null && isAccountLogin()) {
            this.user = user;
            loginCacheProxy.cacheUser(user);
            notifyUserUpdate();
        }
    }

    public boolean isAccountLogin() {
        return getUser() != null && !TextUtils.isEmpty(getUser().user_token);
    }

    public void addAccountListener(AccountListener accountListener) {
        if (accountListener != null) {
            hashMap.put(accountListener, null);
        }
    }

    public void removeAccountListener(AccountListener accountListener) {
        if (accountListener != null) {
            hashMap.remove(accountListener);
        }
    }

    /**
     * If the new user has an empty token, no listener gets onLogin, even though the user is still
     * cached.
     */
    private void notifyUserLogin() {
        for (AccountListener accountListener : hashMap.keySet()) {
            if (accountListener != null && isAccountLogin())
                accountListener.onLogin(getUser());
        }
    }

    private void notifyUserUpdate() {
        for (AccountListener accountListener : hashMap.keySet()) {
            if (accountListener != null && isAccountLogin())
                accountListener.onUpdate(getUser());
        }
    }

    private void notifyUserLogout() {
        for (AccountListener accountListener : hashMap.keySet()) {
            if (accountListener != null)
                accountListener.onLogout();
        }
    }

    /**
     * The user must be non-null, because bindJPush reads its u_id.
     */
    public void login(User user) {
        this.user = user;
        loginCacheProxy.cacheUser(user);
        bindJPush();
        notifyUserLogin();
    }

    private void bindJPush() {
        // The push alias is the user id, read back through the singleton, which holds the user
        // just stored by login.
        JPushInterface.setAlias(AppProxy.getAppProxy().getContext(), AccountManager.getAccountManager().getUser().u_id, null);
    }

    public interface AccountListener {
        void onUpdate(User user);

        void onLogout();

        void onLogin(User user);
    }

}
