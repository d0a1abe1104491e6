/*
 * JvmField exposes both mutable fields as plain Java fields, and no LifecycleController step is
 * overridden.
 */
package com.amplitude

/**
 * The state ReplayStateFactory returns for the graph's replay state and debug server slots: the
 * touch moves buffered until the next down, up or cancel.
 */
internal class ReplayState2 : LifecycleController {
    @JvmField
    var pendingPositions = ArrayList<TouchPosition>()

    @JvmField
    var moveStartTime: Long? = null
}
