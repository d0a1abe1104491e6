package com.amplitude

/**
 * Collects [owner]'s subscription count and runs its cleanup when collection ends.
 */
internal class SubscriptionCountWatcher(private val owner: FlowListener) {
    suspend fun run() {
        try {
            // Collection suspends until the flow ends or is cancelled.
            this.owner.events.subscriptionCount
                .collect(ActiveStateCollector(this.owner))
        } finally {
            // Runs on normal completion, error or cancellation alike.
            owner.unregister()
        }
    }
}
