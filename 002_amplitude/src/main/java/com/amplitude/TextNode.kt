/*
 * A Gson-serializable text node that writes its text as textContent and uses the text node type;
 * isStyle defaults to true.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

@Suppress("UNUSED", "SpellCheckingInspection")
class TextNode(
    @field:SerializedName("textContent") private var text: String,
    id: Int,
) : ViewNodeWrapper(
        id,
        NodeType.Text.value,
    ) {
    @SerializedName("isStyle")
    private var style: Boolean? = true
}
