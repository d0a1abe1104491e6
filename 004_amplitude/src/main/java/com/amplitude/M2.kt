/*
 * Serializes one element of the recorded node tree, adding a tag name, attributes, children and
 * optional flags to the id and Element kind passed to IdentifiedNode.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class ElementNode(
    id: Int,
    @SerializedName("tagName")
    var tagName: String,
    @SerializedName("attributes")
    var attributes: Map<String, Any> = mapOf(),
    @SerializedName("childNodes")
    val childNodes: List<IdentifiedNode>,
) : IdentifiedNode(id, NodeKind.Element.value) {
    @SerializedName("isSVG")
    var isSvg: Boolean? = null

    @SerializedName("needBlock")
    var needBlock: Boolean? = null

    @SerializedName("isCustom")
    var isCustom: Boolean? = null

    /**
     * Mutable id state shared by every node: the root id is 1, and defaultId starts at 2.
     */
    companion object {
        var idCounter: Int = 0
        const val rootId: Int = 1
        var defaultId = rootId + 1
    }
}
