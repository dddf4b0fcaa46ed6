package com.norravia.haopifu;

import java.io.File;

public class AppConfig {
    /**
     * The backend's address, with no trailing slash: this machine unless the system property
     * haopifu.api names another. Set it before the first AccountManager.getAccountManager().
     */
    public static String API_HOST = System.getProperty("haopifu.api", "http://127.0.0.1:8086");

    /**
     * An existing directory for cropped and picked images, ending in "/".
     */
    public static String getAppImageCachePath() {
        File dir = new File(AppProxy.getAppProxy().getContext().getCacheDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
