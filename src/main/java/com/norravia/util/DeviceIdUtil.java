/*
 * Produces a per-install device identifier and keeps it in hidden ".devicefpid" files spread over
 * the app's files directory and several device-wide storage directories, so a copy left in any one
 * of them can be read back later. getDeviceId first checks a static cache, then asks
 * loadCachedDeviceId to scan the directories in a fixed order. Only when nothing usable is found
 * does it generate a new id and have cacheDeviceId write it to every directory. Both directory
 * methods go through a private reader and writer that print and swallow exceptions, and
 * getAndroidId separately caches the system's ANDROID_ID setting.
 */
package com.norravia.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Process-wide cache filled by getDeviceId; the empty string means not yet loaded, so the
     * first call in each process reads from disk.
     */
    private static String deviceId = "";
    /**
     * Filled lazily by getAndroidId; the empty string means the setting has not been fetched yet.
     */
    private static String androidId = "";

    /**
     * 依次从应用目录和各个公共目录中读取缓存的设备 ID，长度不超过 10 的视为无效
     */
    public static String loadCachedDeviceId(File filesDir) {
        // The app's own directory is tried first, and each later location is consulted only while
        // the result is still null or at most 10 characters long, so the first file holding an id
        // of 11 or more characters wins. For example, a 32-character id found in the Music
        // directory stops the search before Podcasts is read.
        String id = loadCachedDeviceIdFromDirectory(filesDir);
        if (id == null || id.length() <= 10) {
            id = loadCachedDeviceIdFromDirectory(Environment
                    .getExternalStorageDirectory());
            if (id == null || id.length() <= 10) {
                id = loadCachedDeviceIdFromDirectory(Environment
                        .getRootDirectory());
                if (id == null || id.length() <= 10) {
                    id = loadCachedDeviceIdFromDirectory(Environment
                            .getDataDirectory());
                    if (id == null || id.length() <= 10) {
                        id = loadCachedDeviceIdFromDirectory(Environment
                                .getDownloadCacheDirectory());
                        if (id == null || id.length() <= 10) {
                            id = loadCachedDeviceIdFromDirectory(Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
                            if (id == null || id.length() <= 10) {
                                id = loadCachedDeviceIdFromDirectory(Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
                                if (id == null || id.length() <= 10) {
                                    id = loadCachedDeviceIdFromDirectory(Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
                                    if (id == null || id.length() <= 10) {
                                        id = loadCachedDeviceIdFromDirectory(Environment
                                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
                                        if (id == null || id.length() <= 10) {
                                            id = loadCachedDeviceIdFromDirectory(Environment
                                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
                                            if (id == null || id.length() <= 10) {
                                                id = loadCachedDeviceIdFromDirectory(Environment
                                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                                                if (id == null || id.length() <= 10) {
                                                    id = loadCachedDeviceIdFromDirectory(Environment
                                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
                                                    if (id == null || id.length() <= 10) {
                                                        id = loadCachedDeviceIdFromDirectory(Environment
                                                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                                                        if (id == null || id.length() <= 10) {
                                                            id = loadCachedDeviceIdFromDirectory(Environment
                                                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                                                            if (id == null || id.length() <= 10) {
                                                                // Reached only after all fourteen locations fail; a
                                                                // short non-null value read last is discarded, so
                                                                // callers see null rather than a too-short id.
                                                                id = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return id;
    }

    /**
     * Writes the same id into every location, in the same order loadCachedDeviceId reads them;
     * each write succeeds or fails on its own, so an unwritable directory is skipped and the rest
     * still get a copy.
     */
    public static void cacheDeviceId(String id, File filesDir) {
        cacheDeviceIdToDirectory(filesDir, id);
        cacheDeviceIdToDirectory(Environment.getExternalStorageDirectory(), id);
        cacheDeviceIdToDirectory(Environment.getRootDirectory(), id);
        cacheDeviceIdToDirectory(Environment.getDataDirectory(), id);
        cacheDeviceIdToDirectory(Environment.getDownloadCacheDirectory(), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), id);
        cacheDeviceIdToDirectory(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), id);
    }

    /**
     * Returns null when the directory has no .devicefpid file, when the file is empty, or when the
     * single read returns a different byte count than available() reported. Any exception,
     * including the one a null dir causes at getAbsolutePath, is printed and leaves the result
     * null.
     */
    private static String loadCachedDeviceIdFromDirectory(File dir) {
        String directory = null;
        String id = null;
        try {
            directory = dir.getAbsolutePath();
            File file = new File(directory + "/.devicefpid");
            if (file.exists()) {
                // 读取设备缓存文件
                FileInputStream is = new FileInputStream(file);
                // The whole file is read in one call into a buffer sized by available(); the
                // length check below rejects the result whenever that one read does not fill the
                // buffer.
                int len = is.available();
                byte[] buf = new byte[len];
                int leng = is.read(buf);
                is.close();
                // 解码
                if (len == 0 || len != leng) {
                    return null;
                } else {
                    id = new String(buf, "UTF-8");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Overwrites any existing file in an existing directory with the id's UTF-8 bytes; a null or
     * missing directory is skipped. A write error such as a denied permission, or a null id,
     * throws inside the try and is only printed.
     */
    private static void cacheDeviceIdToDirectory(File dir, String id) {
        try {
            if (dir != null && dir.exists()) {
                String directory = dir.getAbsolutePath();
                File file = new File(directory + "/.devicefpid");
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = id.getBytes("UTF-8");
                fos.write(buf);
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached id when present. Otherwise it loads the id from disk, and if nothing of
     * at least 10 characters comes back it creates a random UUID with its four hyphens removed (32
     * hex characters) and stores it in every location.
     */
    public static String getDeviceId(Context mContext) {
        if (TextUtils.isEmpty(deviceId)) {
            File file = mContext.getFilesDir();
            deviceId = loadCachedDeviceId(file);
            if (TextUtils.isEmpty(deviceId) || deviceId.length() < 10) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                cacheDeviceId(deviceId, file);
            }
        }
        return deviceId;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID at most once per process while the result is non-empty; a
     * null or empty result leaves the cache empty, so the next call queries again.
     */
    public static String getAndroidId(Context mContext) {
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }
}
