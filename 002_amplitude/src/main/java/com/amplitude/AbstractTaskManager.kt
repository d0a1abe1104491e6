/*
 * Keeps a lazily created map of coroutine sessions and one stored start job. start cancels any
 * earlier start job before launching a new one in the scope. cancelAndClear cancels that job,
 * cancels every session and empties the map. flush launches a separate coroutine on the
 * dispatcher. markAllPending sets started only on sessions that report themselves enabled.
 */
package com.amplitude

import android.view.View
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class AbstractTaskManager(
    internal val scope: CoroutineScope,
    internal val dispatcher: CoroutineDispatcher,
    internal val flowListener: FlowListener
) : LifecycleController {
    @JvmField
    internal val tasksLazy = lazy(EmptyTaskMapFactory)

    /**
     * Delegates to tasksLazy, so EmptyTaskMapFactory builds the map on first read, which may
     * happen inside cancelAndClear or markAllPending.
     */
    internal val lazyTasks: MutableMap<Any?, CoroutineSessionBase> by tasksLazy

    private var job: Job? = null

    @Volatile
    var eventSink: ((List<Any>) -> Unit)? = null

    override fun start() {
        this.job?.cancel()

        val jobRef = scope.launch {
            StartTaskCoroutine(this@AbstractTaskManager)()
        }

        job = jobRef
    }

    override fun cancelAndClear() {
        job?.cancel()
        job = null

        val iterator = lazyTasks.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.cancel()
            iterator.remove()
        }
    }

    /**
     * Unlike start, this job is not stored, so cancelAndClear never cancels it.
     */
    override fun flush() {
        scope.launch(dispatcher) {
            FlushTaskCoroutine(this@AbstractTaskManager)()
        }
    }

    override fun shutdown() {
        // Also drops the event sink, so after shutdown nothing stays reachable through it.
        cancelAndClear()
        eventSink = null
    }

    fun markAllPending() {
        for (task in lazyTasks.values) {
            if (task.isEnabled()) {
                task.started = true
            }
        }
    }
}
