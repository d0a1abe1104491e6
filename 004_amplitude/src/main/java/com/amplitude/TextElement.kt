/*
 * Text node serialized by Gson with its content and an isStyle flag that defaults to true.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class TextElement(
    @SerializedName("textContent")
    private var textContent: String,
    id: Int,
) : IdentifiedNode(id, NodeKind.Text.code()) {
    @SerializedName("isStyle")
    private var isStyle: Boolean? = true
}
