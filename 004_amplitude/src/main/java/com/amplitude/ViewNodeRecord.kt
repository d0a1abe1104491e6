package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Serialized node together with its parent and next node ids.
 */
class ViewNodeRecord(
    @SerializedName("node")
    private val node: IdentifiedNode,
    @SerializedName("parentId")
    private val parentId: Int?,
    @SerializedName("nextId")
    private val nextId: Int?,
)
