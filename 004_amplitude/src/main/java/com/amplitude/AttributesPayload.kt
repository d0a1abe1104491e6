package com.amplitude

import com.google.gson.annotations.SerializedName

// Attribute payload: a node id and its attribute values
internal class AttributesPayload(id: Int, attributes: LinkedHashMap<String, Any?>) {
    @SerializedName("id")
    private val id: Int = id

    /**
     * Kept in the caller's insertion order when serialized.
     */
    @SerializedName("attributes")
    private val attributes: Map<String, Any?> = attributes
}
