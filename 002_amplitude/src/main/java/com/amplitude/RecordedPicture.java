/*
 * Pairs a fixed Picture with a Canvas reference that can be reassigned later.
 */
package com.amplitude;

import android.graphics.Canvas;
import android.graphics.Picture;

public final class RecordedPicture {

  public final Picture picture;
  public Canvas canvas;

  public RecordedPicture(Picture picture, Canvas canvas) {
    this.picture = picture;
    this.canvas = canvas;
  }
}
