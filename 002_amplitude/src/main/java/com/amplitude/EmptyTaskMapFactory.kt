package com.amplitude

import android.view.View

internal object EmptyTaskMapFactory : () -> MutableMap<View, CoroutineSessionBase> {
    /**
     * A fresh insertion-ordered map per call, from each view to its session.
     */
    override fun invoke(): MutableMap<View, CoroutineSessionBase> {
        return LinkedHashMap<View, CoroutineSessionBase>()
    }
}
