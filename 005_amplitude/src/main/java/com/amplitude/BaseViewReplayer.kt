/*
 * Decodes JSON strings from an embedded view into replay events on a one-at-a-time dispatcher and
 * passes each result to onEvent. Failures go to errorCallback at a level picked by the exception
 * type. Subclasses supply reset, tag and isEnabled.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal abstract class BaseViewReplayer(
    rootId: Int,
    var onEvent: ((ReplayEvent) -> Unit)?,
    var errorCallback: LoggerWrapper?,
    baseDispatcher: CoroutineDispatcher,
    sequentialDispatcher: CoroutineDispatcher,
) : CoroutineScope {
    abstract fun reset()
    abstract val tag: String
    abstract val isEnabled: Boolean
    val processor = SnapshotConverter(rootId)
    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope, so later events still
     * get processed.
     */
    override val coroutineContext: CoroutineContext = baseDispatcher + SupervisorJob()
    /**
     * A parallelism of 1 means event conversions never overlap, even when the sequential
     * dispatcher itself has many threads.
     */
    val dispatcher = sequentialDispatcher.limitedParallelism(1)

    @Volatile
    var closed: Boolean = false
        internal set

    fun handleEmbeddedViewEvent(json: String) {
        launch(dispatcher) {
            // This skips the work if the scope was cancelled while the job waited in the queue.
            currentCoroutineContext().ensureActive()
            val replayEventResult = runCatching {
                val embeddedEvent = processor.gson.fromJson(json, EmbeddedEvent::class.java)
                processor.convertEvent(embeddedEvent)
            }

            replayEventResult.onSuccess { replayEvent ->
                currentCoroutineContext().ensureActive()
                onEvent?.invoke(replayEvent)
            }

            replayEventResult.onFailure { error ->
                when (error) {
                    is ViewportResizeException, is CustomMessageException -> errorCallback?.infoLazily(TaggedErrorMessage(this@BaseViewReplayer, error))
                    is IncrementalBeforeFullException -> {
                        // An incremental event arriving before a full snapshot makes the subclass
                        // clear its state, and only then is a warning logged.
                        reset()
                        errorCallback?.warnLazily(ComponentErrorMessage(this@BaseViewReplayer, error))
                    }
                    else -> errorCallback?.errorWithThrowable(error, EventDataErrorMessage(this@BaseViewReplayer, error))
                }
            }
        }
    }
}
