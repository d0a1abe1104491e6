/*
 * Returns false for views whose exact runtime class name is one of the listed Flutter view
 * classes.
 */
package com.amplitude

import android.view.View

object ViewClassFilter {
    operator fun invoke(
        view: View,
    ): Boolean {
        return view::class.java.name !in FeatureFlags.flutterViewClassNames
    }
}
