/*
 * Gson payload whose JSON names come from SerializedName, so renaming a property leaves the output
 * unchanged.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

/**
 * Data of a mutation: the nodes added and removed and the attributes changed. Source is always
 * Mutation and texts always empty.
 */
internal class MutationData(
    @SerializedName("adds") private val adds: List<NodeLink>,
    @SerializedName("removes") private val removes: List<Any> = emptyList(),
    @SerializedName("attributes") private val attributes: List<Any> = emptyList(),
    @SerializedName("isAttachIframe") private val isAttachIframe: Boolean? = null,
) {
    /**
     * Fixed for every instance and still serialised, since Gson writes private fields too.
     */
    @SerializedName("source") private val source = InteractionType.Mutation.value
    @SerializedName("texts") private val texts = emptyList<Any>()
}
