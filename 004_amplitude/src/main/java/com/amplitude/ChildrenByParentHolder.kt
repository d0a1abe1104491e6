/*
 * Wraps an identity-keyed map from each parent view to its child views, so views are matched by
 * reference, not by equals.
 */
package com.amplitude

import android.view.View
import java.util.IdentityHashMap

internal class ChildrenByParentHolder(
    val childrenByParent: IdentityHashMap<View, MutableList<View>>,
)
