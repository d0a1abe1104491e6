package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Class for Document Node. Represents the root node.
 * @param id Node Serial ID.
 * @param childNodes ChildNodes.
 */
internal class ElementNode(
    id: Int,
    @SerializedName("childNodes")
    private val childNodes: List<SessionReplayNode>,
) : SessionReplayNode(id, type = NodeType.Document.value) {
    /**
     * Private with a fixed default, so every document node serializes compatMode as BackCompat.
     */
    @SerializedName("compatMode")
    private var compatMode: String = "BackCompat"
}
