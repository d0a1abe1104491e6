/*
 * Immutable bundle of a PictureHolder, an int priority, an UnusedMarker and a ScaledBitmapCapture,
 * passed as one value with no behavior of its own.
 */
package com.amplitude;

public final class RecordingContext {
    public final PictureHolder config;
    public final int priority;
    public final ScaledBitmapCapture sink;
    public final UnusedMarker stage;

    public RecordingContext(PictureHolder pictureHolder, int i, UnusedMarker unusedMarker, ScaledBitmapCapture scaledBitmapCapture) {
        this.config = pictureHolder;
        this.priority = i;
        this.stage = unusedMarker;
        this.sink = scaledBitmapCapture;
    }
}
