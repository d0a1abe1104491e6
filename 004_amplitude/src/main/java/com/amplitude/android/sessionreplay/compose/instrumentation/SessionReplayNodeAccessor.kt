/*
 * Declares how replay code reads a wrapped layout node: its outer and inner coordinators, any
 * interop Android view, its z-sorted children and its semantics configuration, which lets the node
 * tree be walked without touching the node's own fields.
 */
package com.amplitude.android.sessionreplay.compose.instrumentation

import android.view.View
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.semantics.SemanticsConfiguration

/**
 * Field accessor for the node being wrapped
 */
interface SessionReplayNodeAccessor {
    fun sessionReplayGetOuterCoordinator(): SessionReplayCoordinatorAccessor
    fun sessionReplayGetInnerCoordinator(): SessionReplayCoordinatorAccessor
    fun sessionReplayGetInteropView(): View?
    fun sessionReplayGetZSortedChildren(): MutableVector<SessionReplayNodeAccessor>?
    fun sessionReplayGetSemanticsConfiguration(): SemanticsConfiguration?
}
