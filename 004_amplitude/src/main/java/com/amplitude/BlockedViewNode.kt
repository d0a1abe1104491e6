/*
 * Data holder pairing a Compose LayoutInfo with start and end offsets, length, nesting level and
 * parent ViewNode, marked as a ReplayMarker.
 */
package com.amplitude

import androidx.compose.ui.layout.LayoutInfo

class BlockedViewNode(
    val key: LayoutInfo,
    val startOffset: Int,
    val endOffset: Int,
    val length: Int,
    val level: Int,
    val parent: ViewNode
) : ReplayMarker
