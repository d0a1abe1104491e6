/*
 * A Gson-serialized pair of a node id and its nullable parent id.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class NodeIdPair(
    @field:SerializedName("id") private val nodeId: Int,
    @field:SerializedName("parentId") private val parentId: Int?,
)
