package com.amplitude

internal object EmptyTaskMapFactory : () -> MutableMap<Any?, CoroutineSessionBase> {
    /**
     * A fresh insertion-ordered map per call, from each view's replay id to its session.
     */
    override fun invoke(): MutableMap<Any?, CoroutineSessionBase> {
        return LinkedHashMap<Any?, CoroutineSessionBase>()
    }
}
