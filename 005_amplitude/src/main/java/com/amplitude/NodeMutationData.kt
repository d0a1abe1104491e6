/*
 * A Gson payload that pairs a node with its parent id and next sibling id. Either id may be null.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class NodeMutationData(
    @SerializedName("node") private val node: BaseNode,
    @SerializedName("parentId") private val parentId: Int?,
    @SerializedName("nextId") private val nextId: Int?,
)
