/*
 * Element node serialized with Gson under the names given in its SerializedName annotations; its
 * node type is always Element. isSVG, needBlock and isCustom start as null and have no setter
 * shown here.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class ViewSnapshot(
    id: Int,
    tagName: String,
    attributes: Map<String?, Any?> = emptyMap(),
    @SerializedName("childNodes") private val childNodes: List<SessionReplayNode>
) : SessionReplayNode(id, NodeType.Element.value) {
    @SerializedName("tagName")
    private var tagName: String = tagName

    @SerializedName("attributes")
    private var attributes: Map<String?, Any?> = attributes

    @SerializedName("isSVG")
    private var isSVG: Boolean? = null

    @SerializedName("needBlock")
    private var needBlock: Boolean? = null

    @SerializedName("isCustom")
    private var isCustom: Boolean? = null
    /**
     * nextId starts at 0 and defaultId at 2. Both can be read from anywhere but written only
     * inside ViewSnapshot.
     */
    internal companion object {
        var nextId = 0
            private set

        private const val ROOT_ID = 1
        var defaultId = 2
            private set
    }
}
