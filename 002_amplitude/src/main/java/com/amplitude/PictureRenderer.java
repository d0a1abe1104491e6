/*
 * Turns a recorded Picture into an ARGB_8888 bitmap reduced by the given scale. On Android P or
 * newer it uses the platform call that draws the picture into a bitmap of the target size. Older
 * versions draw the picture onto a scaled Canvas instead.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public abstract class PictureRenderer {
    public static final Bitmap pictureToBitmap(Picture picture, float scale) {
        // Size is the picture size divided by scale, rounded, at least 1, e.g. 1080 wide at scale
        // 2.5 gives 432.
        int width = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getWidth()) / scale), 1);
        int height = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getHeight()) / scale), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Bitmap.createBitmap(picture, width, height, Bitmap.Config.ARGB_8888);
        }
        // Pre-P path: draws onto a canvas scaled by target over source, e.g. 432 / 1080 = 0.4, so
        // the whole picture fits the smaller bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(((float) width) / ((float) picture.getWidth()), ((float) height) / ((float) picture.getHeight()));
        picture.draw(canvas);
        return bitmap;
    }
}
