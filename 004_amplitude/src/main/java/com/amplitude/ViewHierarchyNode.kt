/*
 * Carries one view waiting for buildHierarchy, with its parent node, optional position overrides
 * and clip rect.
 */
package com.amplitude

import android.graphics.Rect
import android.view.View

internal class ViewHierarchyNode(
    val view: View,
    val node: RenderNodeParent? = null,
    val left: Int? = null,
    val top: Int? = null,
    val clipRect: Rect? = null,
) : ViewNode
