/*
 * Renders a Picture into an ARGB_8888 bitmap scaled down by a divisor, each side rounded and kept
 * at least 1 pixel.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public abstract class PictureBitmaps {
    public static final Bitmap pictureToBitmap(Picture picture, float f) {
        Bitmap createBitmap;
        // Example: width 1080 with divisor 2.5 gives 432; a divisor larger than twice the width
        // rounds to 0, which coerceAtLeast raises to 1.
        int roundToInt = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getWidth()) / f), 1);
        int roundToInt2 = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getHeight()) / f), 1);
        if (Build.VERSION.SDK_INT >= 28) {
            // API 28 and newer can render the Picture straight into a bitmap of the target size.
            return Bitmap.createBitmap(picture, roundToInt, roundToInt2, Bitmap.Config.ARGB_8888);
        }
        createBitmap = Bitmap.createBitmap(roundToInt, roundToInt2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // Scales each axis by target over source size so the whole picture fits the smaller
        // bitmap, e.g. 432 / 1080 = 0.4.
        canvas.scale(((float) roundToInt) / ((float) picture.getWidth()), ((float) roundToInt2) / ((float) picture.getHeight()));
        picture.draw(canvas);
        return createBitmap;
    }
}
