/*
 * The Application subclass stores itself in a static field in onCreate, so other code can reach
 * the app context and one lazily built Retrofit client.
 */
package com.norravia.haopifu;

import android.app.Application;
import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Application: hands out the app context and the one Retrofit client on AppConfig.API_HOST.
 */
public class AppProxy extends Application {

    private static AppProxy appProxy;
    private Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppProxy() returns null until this line has run.
        appProxy = this;
    }

    public static AppProxy getAppProxy() {
        return appProxy;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * synchronized makes sure that concurrent first callers build only one Retrofit instance.
     */
    public synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // API_HOST is read only here on the first call, so a later change to it has no effect
            // on the existing client.
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.API_HOST)
                    .client(new OkHttpClient.Builder().addInterceptor(new HPFInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
