/*
 * A layer record for an interop view and its accumulated pixel offset.
 */
package com.amplitude

import android.view.View

internal class ViewRenderItem(
    val view: View,
    val offsetX: Int,
    val offsetY: Int,
) : LayerRecord
