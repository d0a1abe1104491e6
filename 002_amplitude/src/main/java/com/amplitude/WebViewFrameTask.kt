/*
 * Runs only if the recorder is closed and its retries count still equals the id given at creation.
 * If the converter's full-snapshot flag is set, it clears the flag and emits one mutation that
 * attaches a new document node under parentId, and then it marks the recorder disposed.
 */
package com.amplitude

internal class WebViewFrameTask(
    private val recorder: WebViewMessageChannel,
    private val expectedId: Int,
) {
    fun run() {
        // A task with a different id returns without disposing the recorder.
        if (!(recorder.closed && recorder.retries == expectedId)) return

        recorder.converter.run {
            val now = System.currentTimeMillis()

            val changes: MutationEvent? = if (!hasFullSnapshot) {
                null
            } else {
                hasFullSnapshot = false
                val id = ViewIdCounter.nodeIdCounter.value.incrementAndGet()
                val doc = DocumentNode(id, listOf(), "CSS1Compat")
                MutationEvent(
                    MutationData(
                        listOf(NodeLink(doc, parentId, null)),
                        isAttachIframe = true,
                    ),
                    now,
                    -1L
                )
            }

            val event = recorder.onEvent

            if (changes != null && event != null) {
                event(changes)
            }
        }
        recorder.disposed = true
    }
}
