/*
 * Downloads an app update in the background and hands the saved file to the package installer.
 * launch queues the address, and IntentService runs onHandleIntent on its worker thread one intent
 * at a time, so the blocking download is allowed there.
 */
package com.norravia.mine.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norravia.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new apk under the "url" extra to the app's external files dir, then opens the
 * installer. Failures are only logged.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    public static void launch(Context mContext, String downloadUrl) {
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("url", downloadUrl);
        mContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // A fixed name, so each download overwrites the previous one.
        File file = new File(getExternalFilesDir(null), "update.apk");
        try {
            // The response and file stream are closed when this block ends, so the file is
            // complete before the installer opens it.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                 OutputStream out = new FileOutputStream(file)) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply jumps to the catch, skipping the installer.
                    throw new IOException("HTTP " + response.code());
                }
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Needed because a service is not an activity and has no task to start one in.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (Exception e) {
            LogUtil.e("update failed: " + e);
        }
    }
}
