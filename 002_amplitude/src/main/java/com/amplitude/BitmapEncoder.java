/*
 * Turns a bitmap into one Base64 string of its WebP bytes compressed at quality 50.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import kotlin.io.CloseableKt;

public abstract class BitmapEncoder {
    public static final String encodeToBase64(Bitmap bitmap) {
        // A recycled bitmap has no pixel data left to compress, so the caller gets null instead of
        // an exception.
        if (bitmap.isRecycled()) {
            return null;
        }
        // The buffer starts at the bitmap's allocated byte count, so it already has room for the
        // raw pixel size.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bitmap.getAllocationByteCount());
        String encodeToString;
        try {
            // WEBP_LOSSY is only available from API 30
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 50, byteArrayOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 50, byteArrayOutputStream);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // NO_WRAP keeps the Base64 output on a single line, with no newlines inserted.
            encodeToString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Throwable th) {
            // closeFinally closes the stream and attaches any close failure to the original
            // throwable, which is then rethrown.
            CloseableKt.closeFinally(byteArrayOutputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(byteArrayOutputStream, null);
        return encodeToString;
    }
}
