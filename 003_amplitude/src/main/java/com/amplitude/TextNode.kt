/*
 * Text node of the replay tree, serialized with textContent and an isStyle flag that defaults to
 * true.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class TextNode(
    @SerializedName("textContent") val textContent: String,
    id: Int,
) : ReplayNode(id, NodeType.Text.value()) {
    @SerializedName("isStyle")
    val isStyle: Boolean? = true
}
