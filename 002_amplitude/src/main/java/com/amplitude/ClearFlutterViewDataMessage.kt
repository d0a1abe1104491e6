/*
 * Builds, only when invoked, a debug line with the iFrame node id of the FlutterView being
 * cleared.
 */
package com.amplitude

internal class ClearFlutterViewDataMessage(
    private val parent: FlutterView,
) : () -> String {
    fun buildClearLogMessage() = "[FlutterView] Clearing FlutterViewData with iFrameNodeId: ${parent.iFrameNodeId}"

    override fun invoke() = buildClearLogMessage()
}
