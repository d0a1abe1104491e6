package com.amplitude

import android.view.View

internal object EmptyTaskMapFactory : () -> MutableMap<View, Runnable?> {
    /**
     * A fresh insertion-ordered map per call; a view may map to null.
     */
    override fun invoke(): MutableMap<View, Runnable?> {
        return LinkedHashMap<View, Runnable?>()
    }
}
