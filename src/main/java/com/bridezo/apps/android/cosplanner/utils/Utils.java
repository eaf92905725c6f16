package com.bridezo.apps.android.cosplanner.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

/**
 * Static helpers: API level checks, display size, storage state and the image encoding and batch
 * size checks of the web export.
 */
public final class Utils {

    // Largest image data one export POST may carry; the form encoding of the Base64 text adds more.
    private static final long MAX_HTTP_POST_BYTES = 4L * 1024 * 1024;
    /**
     * JPEG quality on the 0-100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    private Utils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // JPEG-encodes the bitmap into Base64 text; the caller keeps and recycles the bitmap.
    public static String getStringBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        // DEFAULT inserts line breaks into the text, which adds to its byte size.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static long getStringSizeInBytes(String s) {
        // Counts UTF-8 bytes, not chars; for Base64 text the two are equal.
        return s.getBytes(Charset.forName("UTF-8")).length;
    }

    // True if the next image still fits in the batch: the batch is held several times in memory
    // (Base64 text, JSON, the encoded body), so it keeps to an eighth of the heap and to the POST cap.
    public static boolean checkMemoryLimitForDeviceAndHttpPost(long currentBatchBytes, long nextItemBytes) {
        // A 64 MB heap gives 8 MB, capped to 4 MB; a 16 MB heap gives 2 MB.
        long limit = Math.min(Runtime.getRuntime().maxMemory() / 8, MAX_HTTP_POST_BYTES);
        // An item larger than the limit never fits, even into an empty batch.
        return currentBatchBytes + nextItemBytes <= limit;
    }
}
