package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Renders a Picture into an ARGB_8888 bitmap.
 */
public abstract class PictureRenderer {
    public static final Bitmap pictureToBitmap(Picture picture, float f) {
        // Size is the picture size divided by f, rounded, at least 1, e.g. 1080 wide at f 2.5
        // gives 432.
        int coerceAtLeast = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getWidth()) / f), 1);
        int coerceAtLeast2 = RangesKt.coerceAtLeast(MathKt.roundToInt(((float) picture.getHeight()) / f), 1);
        // API 28 and above scale the picture directly into the bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Bitmap.createBitmap(picture, coerceAtLeast, coerceAtLeast2, Bitmap.Config.ARGB_8888);
        }
        Bitmap createBitmap = Bitmap.createBitmap(coerceAtLeast, coerceAtLeast2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        // Older levels scale the canvas by target over source size; a zero-sized picture gives an
        // infinite scale.
        canvas.scale(((float) coerceAtLeast) / ((float) picture.getWidth()), ((float) coerceAtLeast2) / ((float) picture.getHeight()));
        picture.draw(canvas);
        return createBitmap;
    }
}
