package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Base node of the snapshot tree, carrying an `id` and a `type`.
 *
 * @property id Identifier of this node
 * @property type Node type constant
 */
internal open class BaseNode internal constructor(
    @SerializedName("id") val id: Int,
    @SerializedName("type") private val type: Int,
)
