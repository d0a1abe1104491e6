/*
 * Gson-serialized pair of an integer id and an insertion-ordered attribute map, which only code in
 * the same module can construct.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

@Suppress("unused")
class IdAttributes internal constructor(
    @SerializedName("id")
    private val id: Int,
    @SerializedName("attributes")
    private val attributes: LinkedHashMap<String, Any?>
)
