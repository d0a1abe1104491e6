/*
 * RecordingCanvas variant that passes its constructor arguments to the superclass unchanged and
 * always reports itself as not hardware accelerated.
 */
package com.amplitude;

import android.graphics.Canvas;

import kotlin.jvm.functions.Function3;

public final class SoftwareCanvasRecorder extends RecordingCanvas {
  public SoftwareCanvasRecorder(Canvas canvas,
                                LayoutPrivacyResolver privacyResolver,
                                Function3 pictureFactory) {
    super(canvas, privacyResolver, pictureFactory);
  }

  @Override
  public boolean isHardwareAccelerated() {
    return false;
  }
}
