package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Class for Text Node.
 * @param textContent Text content.
 * @param id Serial ID.
 */
internal class TextNode(
    @SerializedName("textContent")
    private var textContent: String,
    id: Int,
) : SessionReplayNode(id, NodeType.Text.value) {
    /**
     * Nullable but defaults to true, so every text node serializes isStyle true.
     */
    @SerializedName("isStyle")
    private var isStyle: Boolean? = true
}
