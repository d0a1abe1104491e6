/*
 * Converts embedded-view events given as JSON into recording events and passes them to onEvent,
 * doing the work in coroutines on this scope. Processing runs on a dispatcher limited to one task
 * at a time, so conversions never overlap. Subclasses supply sessionId, release and isEnabled and
 * may override canEmit. canEmit is checked before launching, when the task starts and again just
 * before onEvent, so a session stopped midway emits nothing further.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.internal.embedded.EmbeddedEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal abstract class CoroutineSessionBase(
    parentNodeId: Int,
    var onEvent: ((RecordingEvent) -> Unit)?,
    var logger: SessionReplayLogger?,
    dispatcher: CoroutineDispatcher,
    eventProcessingContext: CoroutineDispatcher,
) : CoroutineScope {
    internal val converter = FlutterSnapshotConverter(parentNodeId)

    /**
     * SupervisorJob keeps one failed event task from cancelling the scope and the tasks that
     * follow it.
     */
    override val coroutineContext = dispatcher + SupervisorJob()

    @Volatile
    var started: Boolean = false

    abstract val sessionId: String?

    /**
     * Dispatcher for event processing, limited to one task at a time.
     */
    private val eventDispatcher = eventProcessingContext.limitedParallelism(1)

    abstract fun release()

    /**
     * Handles an embedded view event given as JSON.
     */
    fun handleEmbeddedViewEvent(eventJson: String) {
        if (!canEmit) return

        launch(eventDispatcher) {
            if (!canEmit) return@launch
            // Fail fast
            coroutineContext.ensureActive()

            // Parse and conversion failures are captured in a Result, so they are classified below
            // instead of escaping the coroutine.
            val result = try {
                val parsed = converter.gson.fromJson(eventJson, EmbeddedEvent::class.java)
                Result.success(converter.convert(parsed))
            } catch (e: Exception) {
                Result.failure(e)
            }

            result.getOrNull()?.let { replayEvent ->
                // Fail fast
                coroutineContext.ensureActive()
                if (canEmit) onEvent?.invoke(replayEvent)
            }

            result.exceptionOrNull()?.let { ex ->
                when (ex) {
                    is IncrementalBeforeFullException -> {
                        // An incremental event that arrives before any full snapshot ends the
                        // session through release and is only logged as a warning.
                        release()
                        logger?.warnLazy(
                            SourcedErrorMessage(
                                this@CoroutineSessionBase,
                                ex,
                            )
                        )
                    }

                    is InvalidSnapshotException, is ReplayStateException -> {
                        // Expected snapshot and state errors are logged at info level; anything
                        // else is logged as an error with its stack.
                        logger?.infoLazy(
                            LoggedErrorMessage(
                                this@CoroutineSessionBase,
                                ex,
                            )
                        )
                    }

                    else -> {
                        logger?.errorWithStack(
                            ex,
                            EmbeddedEventErrorMessage(
                                this@CoroutineSessionBase,
                                ex,
                            )
                        )
                    }
                }
            }
        }
    }

    abstract fun isEnabled(): Boolean

    open val canEmit: Boolean
        get() = true
}
