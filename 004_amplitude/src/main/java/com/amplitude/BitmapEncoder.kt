/*
 * Encodes a bitmap as lossy WebP at quality 50, then as Base64 with no line breaks; a recycled
 * bitmap yields null.
 */
package com.amplitude

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream

internal fun Bitmap.encodeToBase64(): String? {
  if (isRecycled) return null
  val outputStream = ByteArrayOutputStream(allocationByteCount)
  return outputStream.use { stream ->
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      this.compress(Bitmap.CompressFormat.WEBP_LOSSY, 50, stream)
    } else {
      @Suppress("DEPRECATION")
      this.compress(Bitmap.CompressFormat.WEBP, 50, stream)
    }
    Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
  }
}
