/*
 * Abstract base for holders that turn JSON strings from an embedded view into events through a
 * SnapshotEventMapper and hand them to an optional callback. The holder is its own CoroutineScope
 * on the main dispatcher with a SupervisorJob, so one failed child does not cancel the others.
 * Parsing runs on a one-thread slice of the supplied dispatcher, so events are never processed in
 * parallel. Failures are sent to the logger by type, and an IncrementalNotSupportedException also
 * calls release().
 */
package com.amplitude

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
internal abstract class CallbackHolder(
    parentId: Int,
    var callback: RecordingCallback?,
    var logger: DiagnosticLogger?,
    mainDispatcher: MainCoroutineDispatcher,
    dispatcher: CoroutineDispatcher,
) : CoroutineScope {
    /**
     * Volatile so a write on one thread is seen by reads on other threads.
     */
    @Volatile
    var running: Boolean = false
    abstract fun release()
    override val coroutineContext: CoroutineContext = mainDispatcher + SupervisorJob()
    /**
     * limitedParallelism(1) lets at most one processing job run at a time, even on a
     * multi-threaded dispatcher.
     */
    private val workerDispatcher: CoroutineDispatcher = dispatcher.limitedParallelism(1)
    abstract fun getSourceName(): String
    abstract fun isReady(): Boolean
    val eventProcessor: SnapshotEventMapper = SnapshotEventMapper(parentId)

    fun handleEmbeddedViewEvent(json: String) {
        launch(workerDispatcher) {
            ensureActive()
            // exit early when the scope is no longer active
            val result = try {
                val event = eventProcessor.processEvent(json)
                Result.success(event)
            } catch (e: Exception) {
                Result.failure(e)
            }
            if (result.isSuccess) {
                val event = result.getOrThrow()
                // Checks again after parsing so no callback fires if the scope was cancelled while
                // the event was being built.
                ensureActive()
                callback?.let { it(event) }
            }
            // Missing-node and Compose tree errors are logged at info level, an unsupported
            // incremental update releases the holder and warns, and anything else is logged as an
            // error with its throwable.
            result.onFailure { error ->
                when (error) {
                    is MissingNodeException, is ComposeTreeException -> {
                        logger?.infoLazy(
                            ComponentErrorLog(this@CallbackHolder, error),
                        )
                    }

                    is IncrementalNotSupportedException -> {
                        release()
                        logger?.warnLazy(
                            ComponentExceptionLog(this@CallbackHolder, error),
                        )
                    }

                    else -> logger?.errorWithThrowable(
                        error,
                        EventProcessingErrorLog(this@CallbackHolder, error),
                    )
                }
            }
        }
    }
}
