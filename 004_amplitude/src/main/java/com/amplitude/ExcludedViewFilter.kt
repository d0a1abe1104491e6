/*
 * Keeps a view unless its exact runtime class name is in flutterViewClassNames.
 */
package com.amplitude

import android.view.View

internal object ExcludedViewFilter : (View) -> Boolean {
    override operator fun invoke(child: View): Boolean {
        return !flutterViewClassNames.contains(child.javaClass.name)
    }
}
