package com.amplitude.android.sessionreplay.filter

import android.view.View
import h.MobileViewNode

/**
 * A filter applied to views of the Session Replay hierarchy.
 *
 * Filters can be chained using the `or` operator to create complex filtering logic:
 *
 * ```kotlin
 * val combinedFilter = ViewFilters.ImageViewFilter().or(ViewFilters.ViewClassNameRegexListFilter(setOf("android.text.*")))
 * ```
 */
interface ViewFilter {
    /**
     * Determines if a view matches this filter's criteria.
     *
     * @param mobileViewNode The MobileViewNode from the Session Replay hierarchy.
     * @param view The actual Android View instance, or null if there is none.
     * @return `true` if the view matches this filter, `false` otherwise.
     */
    fun matches(
        mobileViewNode: MobileViewNode,
        view: View?,
    ): Boolean

    /**
     * Combines this filter with another filter using a logical OR operation.
     *
     * @param other The filter to combine with.
     * @return A new filter that matches if either this filter or the other filter matches.
     *
     * Example:
     * ```kotlin
     * val combined = ViewFilters.ImageViewFilter().or(ViewFilters.ViewClassNameRegexListFilter(setOf("android.text.*")))
     * ```
     */
    fun or(other: ViewFilter): ViewFilter
}
