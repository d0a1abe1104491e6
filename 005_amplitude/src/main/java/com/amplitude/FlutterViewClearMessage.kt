package com.amplitude

/**
 * Message emitted when Flutter view replay data is cleared.
 */
internal class FlutterViewClearMessage(private val flutterViewData: FlutterViewReplayer) : () -> String {
    private fun message(): String {
        // The viewId is logged under the label iFrameNodeId.
        return "[FlutterView] Clearing FlutterViewData with iFrameNodeId: ${flutterViewData.viewId}"
    }

    override fun invoke(): String {
        return message()
    }

}
