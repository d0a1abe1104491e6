/*
 * A document-type node whose child nodes and compatMode Gson serializes under the names shown.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

internal class DocumentNode(
    id: Int,
    @SerializedName("childNodes") private val childNodes: List<ViewNodeWrapper>,
    @SerializedName("compatMode") private var compatMode: String?,
) : ViewNodeWrapper(id, type = NodeType.Document.typeId)
