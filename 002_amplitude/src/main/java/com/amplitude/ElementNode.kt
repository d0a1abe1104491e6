/*
 * A Gson-serializable element node for the view tree, carrying a tag name, attributes and child
 * nodes, with the element node type passed to the ViewNodeWrapper base.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

@Suppress("UNUSED")
class ElementNode(
    rootId: Int,
    @field:SerializedName("tagName") private var tagName: String,
    @field:SerializedName("attributes") private var attributes: Map<String, Any?> = emptyMap(),
    @field:SerializedName(
        "childNodes",
    ) private val childNodes: MutableList<ViewNodeWrapper>,
) : ViewNodeWrapper(
        rootId,
        NodeType.Element.value,
    ) {
    /**
     * These nullable flags start as null, and Gson's default settings leave null fields out of the
     * JSON.
     */
    @SerializedName("isSVG")
    private var isSvg: Boolean? = null

    @SerializedName("needBlock")
    private var needBlock: Boolean? = null

    @SerializedName("isCustom")
    private var isCustom: Boolean? = null

    companion object {
        private var counter = 0

        private const val ELEMENT_TYPE = 1

        private var version: Int = 2

        fun getCounter(): Int {
            return counter
        }

        fun getVersion(): Int {
            return version
        }
    }
}
