/*
 * Suspending flush that walks the owner's lazyTasks, releasing each task and then removing its
 * entry through the iterator.
 */
package com.amplitude

class FlushTaskCoroutine(
    private val owner: AbstractTaskManager,
) {
    suspend operator fun invoke() {
        owner.lazyTasks.apply {
            val iterator = entries.iterator()
            while (iterator.hasNext()) {
                val (_, task) = iterator.next()
                task.release()
                iterator.remove()
            }
        }
    }
}
