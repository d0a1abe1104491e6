/*
 * Holds a one-slot action channel and, on creation, starts an ActionQueueConsumer on the main
 * dispatcher that runs queued actions one at a time.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class ActionQueue(
    sessionReplay: SessionReplayInternal,
    val dispatcher: SessionReplayLogger,
) {

    /**
     * With one slot and DROP_LATEST, sends never suspend, and while an action is buffered, further
     * sends are discarded.
     */
    val channel = Channel<() -> Unit>(
        capacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    init {
        sessionReplay.sessionReplayDispatchers.launch(Dispatchers.Main) {
            ActionQueueConsumer(this@ActionQueue).consume()
        }
    }
}
