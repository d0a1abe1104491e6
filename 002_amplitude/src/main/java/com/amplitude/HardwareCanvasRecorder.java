/*
 * RecordingCanvas variant that forwards its constructor arguments unchanged and always reports
 * itself as hardware accelerated.
 */
package com.amplitude;

import android.graphics.Canvas;

import kotlin.jvm.functions.Function3;

public final class HardwareCanvasRecorder extends RecordingCanvas {
  public HardwareCanvasRecorder(
      Canvas canvas,
      LayoutPrivacyResolver privacyResolver,
      Function3 pictureRecorder) {
    super(canvas, privacyResolver, pictureRecorder);
  }

  @Override
  public boolean isHardwareAccelerated() {
    return true;
  }
}
