/*
 * Holds a Compose layout node together with its optional owning parent and a Long constraints
 * value.
 */
package com.amplitude

import androidx.compose.ui.layout.LayoutInfo

internal class LayoutNodeEntry(val layoutNode: LayoutInfo, val owner: RenderNodeParent?, val constraints: Long) : ViewNode
