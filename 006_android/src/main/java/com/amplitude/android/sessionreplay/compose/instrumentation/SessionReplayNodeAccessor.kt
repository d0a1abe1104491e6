/*
 * Gives replay code a layout node's outer and inner coordinators, its interop and owner views, its
 * z-sorted children and its semantics configuration, each returned from the node's private fields.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import android.view.View
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.semantics.SemanticsConfiguration

/**
 * Narrow interface over private fields of androidx.compose.ui.node.LayoutNode.
 */
interface SessionReplayNodeAccessor {
    fun sessionReplayGetOuterCoordinator(): SessionReplayCoordinatorAccessor

    fun sessionReplayGetInnerCoordinator(): SessionReplayCoordinatorAccessor

    fun sessionReplayGetInteropView(): View?

    fun sessionReplayGetOwnerView(): View?

    fun sessionReplayGetZSortedChildren(): MutableVector<Any?>

    fun sessionReplayGetSemanticsConfiguration(): SemanticsConfiguration?
}
