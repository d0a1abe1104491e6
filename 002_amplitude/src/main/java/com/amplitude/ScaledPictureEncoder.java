/*
 * Wraps a recorded picture and produces its Base64 text on the first nameFor call, stored in
 * cachedData. The scale is sanitised once in the constructor and sanitised again before rendering,
 * so both places agree. A failed or null render is logged or skipped and leaves cachedData null.
 */
package com.amplitude;

import android.graphics.Bitmap;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Base64 encoder that resizes a captured layer before encoding.
 *
 * @param snapshot Wrapper around a recorded picture.
 * @param scale Factor the picture's size is divided by; values that are not positive count as 1.
 */
public final class ScaledPictureEncoder implements ColorSpec {
    public final PictureHolder snapshot;
    public final float scale;
    /**
     * Public and mutable. Null means not yet encoded, or the last attempt failed.
     */
    public String cachedData;

    public ScaledPictureEncoder(PictureHolder snapshot, float scale) {
        this.snapshot = snapshot;
        // Zero, negative and NaN all fall back to 1, since NaN > 0 is false.
        float safeScale = scale > 0.0F ? scale : 1.0F;
        this.scale = safeScale;
        RangesKt.coerceAtLeast(MathKt.roundToInt(snapshot.picture.getWidth() / safeScale), 1);
        RangesKt.coerceAtLeast(MathKt.roundToInt(snapshot.picture.getHeight() / safeScale), 1);
    }

    @Override
    public final String nameFor(SessionReplayLogger logger, IdGenerator idGen) {
        String cached;
        // A cached string is returned without rendering again.
        if ((cached = this.cachedData) != null) {
            return cached;
        }
        String encoded;
        try {
            PictureHolder snapshot = this.snapshot;
            float scale = this.scale;
            float safeScale = scale > 0.0F ? scale : 1.0F;
            // The bitmap is rendered at the picture size divided by the scale.
            Bitmap scaledBitmap = PictureRenderer.pictureToBitmap(snapshot.picture, safeScale);
            // Defensive: handle null return from pictureToBitmap
            if (scaledBitmap != null) {
                encoded = BitmapEncoder.encodeToBase64(scaledBitmap);
            } else {
                encoded = null;
            }
        } catch (Throwable t) {
            // Failures are logged and leave cachedData null, so the next call tries to render and
            // encode again.
            logger.errorWithStack(t, ComposeCaptureFailureMessage.INSTANCE);
            encoded = null;
        }
        // Written on success and on failure alike; only a non-null value ends the retries.
        this.cachedData = encoded;
        return encoded;
    }
}
