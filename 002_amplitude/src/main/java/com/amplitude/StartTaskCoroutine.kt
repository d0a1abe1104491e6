package com.amplitude

/**
 * A coroutine that starts the event processing task for the AbstractTaskManager
 * Implementation of suspend Function0<Unit>
 *
 * Collects the owner's flow listener events into a ReplayEventCollector; the collection never completes.
 */
internal class StartTaskCoroutine(
    private val owner: AbstractTaskManager
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // One collector instance, created here, handles every event of this collection.
        owner.flowListener.events.collect(ReplayEventCollector(owner))
    }
}
