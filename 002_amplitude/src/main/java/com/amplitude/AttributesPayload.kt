package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Serialized payload of an id and its attributes
 */
internal class AttributesPayload(
    @SerializedName("id")
    private val eventId: Int,
    @SerializedName("attributes")
    private val attributes: Map<String, Any?>,
)
