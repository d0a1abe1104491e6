package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Maps a node to its parent and next sibling.
 */
class NodeLink(
    @SerializedName("node") private val node: ViewNodeWrapper,
    @SerializedName("parentId") private val parentId: Int?,
    @SerializedName("nextId") private val nextId: Int?,
)
