package com.amplitude

import android.graphics.Canvas
import android.graphics.Picture

/** Pairs a picture with the canvas used to draw into it. */
internal class RecordingSession(val picture: Picture, var canvas: Canvas?)
