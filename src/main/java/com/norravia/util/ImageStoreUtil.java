/*
 * Writes a bitmap as a JPEG to a given path, replacing any existing file, and can then broadcast a
 * media-scan request so gallery apps list the image. storeBitmap owns the output stream and closes
 * it in finally, and notifyMediaStore runs only after the data has been flushed.
 */
package com.norravia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageStoreUtil {

    /**
     * A null bitmap returns null without touching the file. Full-screen shots are compressed at
     * quality 85 and other images at 100. File and stream errors propagate to the caller.
     */
    public static File storeBitmap(Context context, Bitmap bitmap,
                                   String pathName, boolean fullScreenShot, boolean notify) throws Exception {
        if (bitmap == null) {
            return null;
        }

        BufferedOutputStream bos = null;
        try {
            File imageFile = new File(pathName);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();

            bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    fullScreenShot ? 85 : 100, bos);
            bos.flush();

            if (notify) {
                notifyMediaStore(context, imageFile);
            }

            return imageFile;
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * 通知 Media scanner，使得生成的图片能够立即出现在相册中
     */
    private static void notifyMediaStore(Context context, File imageFile) {
        // With a null context the file is still written; only the scan broadcast is skipped.
        if (context != null) {
            Intent mediaIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaIntent.setData(Uri.fromFile(imageFile));
            context.sendBroadcast(mediaIntent);
        }
    }

}
