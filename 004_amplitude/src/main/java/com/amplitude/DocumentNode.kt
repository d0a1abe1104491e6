/*
 * Serialized document root node; Gson writes its child nodes and a compat mode that starts as
 * "BackCompat".
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class DocumentNode(id: Int, @SerializedName("childNodes") private val childNodes: List<IdentifiedNode>) : IdentifiedNode(id, NodeKind.Document.code()) {
    @SerializedName("compatMode") private var compatMode = "BackCompat"
}
