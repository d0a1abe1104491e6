package com.amplitude

class FlushTaskCoroutine(
    private val owner: TaskManager,
) {
    suspend operator fun invoke() {
        owner.lazyTasks.value.apply {
            val iterator = entries.iterator()
            // Each task is released, then removed through the iterator, which is what allows
            // removal during the loop.
            while (iterator.hasNext()) {
                val (_, task) = iterator.next()
                task.release()
                iterator.remove()
            }
        }
    }
}
