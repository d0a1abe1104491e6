/*
 * Picks the recording canvas subclass from the target canvas: hardware-accelerated canvases get
 * HardwareCanvasRecorder and all others SoftwareCanvasRecorder, both built with
 * PictureCanvasFactory.INSTANCE.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class RecorderFactory2 {

  public static RecordingCanvas createCanvasRecorder(
      Canvas canvas, LayoutPrivacyResolver privacyResolver) {
    Bitmap sharedBitmap = RecordingCanvas.Companion.getPlaceholderBitmap();
    PictureCanvasFactory pictureFactory = PictureCanvasFactory.INSTANCE;
    return !canvas.isHardwareAccelerated()
        ? new SoftwareCanvasRecorder(canvas, privacyResolver, pictureFactory)
        : new HardwareCanvasRecorder(canvas, privacyResolver, pictureFactory);
  }
}
