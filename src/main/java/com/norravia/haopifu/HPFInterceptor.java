/*
 * Rebuilds each outgoing OkHttp request with the same method, body and URL, and adds
 * identification headers before passing it down the chain. The "token" header is
 * MD5Util.md5Encrypt applied to the full request URL with a fixed suffix appended, so it differs
 * for every path and query string. A "user-token" header is added only when the account manager
 * reports a login and the stored user token is non-empty.
 */
package com.norravia.haopifu;

import android.text.TextUtils;

import com.norravia.login.AccountManager;
import com.norravia.util.DeviceIdUtil;
import com.norravia.util.MD5Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HPFInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // Hashed below, so any change to the URL, including query parameters, changes the header
        // value.
        String token = oldRequest.url().toString() + "@haotoufa";
        String userToken;
        if (AccountManager.getAccountManager().isAccountLogin()) {
            userToken = AccountManager.getAccountManager().getUser().user_token;
        }  else {
            // The empty string sends the request down the branch that omits "user-token".
            userToken = "";
        }


        // Scheme and host are copied from the same URL, so the rebuilt URL equals the original.
        HttpUrl.Builder builder = oldRequest.url()
                .newBuilder()
                .scheme(oldRequest.url().scheme())
                .host(oldRequest.url().host());
        Request newRequest;
        // This is also true when a user is logged in but user_token is null or empty, so no empty
        // "user-token" header is ever sent.
        if (TextUtils.isEmpty(userToken)) {
            newRequest = oldRequest.newBuilder()
                    .method(oldRequest.method(), oldRequest.body())
                    .url(builder.build())
                    .addHeader("token",MD5Util.md5Encrypt(token))
                    .addHeader("device","android")
                    .addHeader("uniqid",DeviceIdUtil.getDeviceId(AppProxy.getAppProxy().getContext()))
                    .addHeader("version","0.1")
                    .build();
        } else {
            newRequest = oldRequest.newBuilder()
                    .method(oldRequest.method(), oldRequest.body())
                    .url(builder.build())
                    .addHeader("token",MD5Util.md5Encrypt(token))
                    .addHeader("device","android")
                    .addHeader("uniqid",DeviceIdUtil.getDeviceId(AppProxy.getAppProxy().getContext()))
                    .addHeader("version","0.1")
                    .addHeader("user-token",userToken)
                    .build();
        }

        return chain.proceed(newRequest);
    }
}
