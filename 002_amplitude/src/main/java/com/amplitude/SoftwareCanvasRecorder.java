package com.amplitude;

import android.graphics.Canvas;

import kotlin.jvm.functions.Function3;

public final class SoftwareCanvasRecorder extends RecordingCanvas {
  public SoftwareCanvasRecorder(Canvas canvas,
                                LayoutPrivacyResolver mask,
                                Function3 onDrawRect) {
    super(canvas, mask, onDrawRect);
  }

  /**
   * Always false; the factory picks this class only for canvases that are not hardware
   * accelerated.
   */
  @Override
  public boolean isHardwareAccelerated() {
    return false;
  }
}
