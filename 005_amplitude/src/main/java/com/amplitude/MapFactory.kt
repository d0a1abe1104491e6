/*
 * Returns a new, empty, insertion-ordered map from string keys to bitmap sets each time it is
 * invoked.
 */
package com.amplitude

import android.graphics.Bitmap

/**
 * Factory for creating an empty LinkedHashMap.
 */
internal object MapFactory : () -> MutableMap<String, MutableSet<Bitmap>> {
    override fun invoke(): MutableMap<String, MutableSet<Bitmap>> {
        @Suppress("RemoveExplicitTypeArguments")
        return LinkedHashMap<String, MutableSet<Bitmap>>()
    }

}
