/*
 * Holds a node id and its nullable parent id, which Gson serializes under the names id and
 * parentId.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class NodeIdPair {
    @SerializedName("id")
    private val id: Int

    @SerializedName("parentId")
    private val parentId: Int?

    constructor(id: Int, parentId: Int?) {
        this.id = id
        this.parentId = parentId
    }
}
