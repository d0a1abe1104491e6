package com.amplitude.android.sessionreplay.filter

import android.view.View
import d.AllViewFilter
import d.ImageFilter
import d.NoViewFilter
import d.RegexViewFilter
import d.ViewClassNameProvider
import h.MobileViewNode
import kotlin.text.Regex

/**
 * Factory object providing convenient access to common view filters.
 *
 * This object provides easy-to-use filter instances and factory methods for creating
 * custom filters.
 */
object ViewFilters {
    /** Filter that filters out no views. */
    val NoFilter: ViewFilter = NoViewFilter

    /** Filter that filters out all views. */
    val AllFilter: ViewFilter = AllViewFilter

    /** Filter that matches ImageView instances. */
    fun ImageViewFilter(): ViewFilter = ImageFilter

    /**
     * Creates a filter that matches views based on a list of regex patterns.
     *
     * @param regexList Set of regex patterns to match against.
     * @param getViewValue Function to extract the value to match from the view.
     * @return A filter that matches views where the extracted value matches any of the regex patterns.
     */
    fun RegexListFilter(
        regexList: Set<String>,
        getViewValue: (MobileViewNode, View?) -> String,
    ): ViewFilter {
        // All patterns are joined into one alternation and compiled once, so each view costs a
        // single regex check. For example, {"android.text.*", "androidx.appcompat.*"} becomes
        // "android.text.*|androidx.appcompat.*". A malformed pattern makes this constructor throw,
        // so the filter is never created.
        val combinedRegex = Regex(regexList.joinToString("|"))
        // The same compiled regex and value extractor serve every view this filter checks.
        return RegexViewFilter(combinedRegex, getViewValue)
    }

    /**
     * Creates a filter that matches views whose class names match any of the provided regex patterns.
     *
     * @param regexList Set of regex patterns to match against class names.
     * @return A filter that matches views whose class names match any of the regex patterns.
     *
     * Example:
     * ```kotlin
     * ViewClassNameRegexListFilter(setOf("android.text.*", "androidx.appcompat.*"))
     * ```
     */
    fun ViewClassNameRegexListFilter(regexList: Set<String>): ViewFilter =
        RegexListFilter(regexList, ViewClassNameProvider)
}
