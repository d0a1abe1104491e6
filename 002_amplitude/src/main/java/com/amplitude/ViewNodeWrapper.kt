/*
 * Base node with id and type, serialized by Gson under those names.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

open class ViewNodeWrapper(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: Int,
)
