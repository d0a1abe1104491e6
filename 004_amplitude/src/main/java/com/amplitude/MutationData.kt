/*
 * Gson payload for an incremental mutation snapshot: added node records, removed parented nodes
 * and attribute changes, plus a fixed mutation source tag, an always-empty texts list and an unset
 * iframe flag.
 */
package com.amplitude

import com.google.gson.annotations.SerializedName

class MutationData(
    @SerializedName("adds") private val adds: List<ViewNodeRecord>,
    @SerializedName("removes") private val removes: List<ParentedNode>,
    @SerializedName("attributes") private val attributes: List<AttributesPayload>
) {
    @SerializedName("source") private val source = IncrementalSource.Mutation.value
    @SerializedName("texts") private val texts = emptyList<Any>()
    // Optional
    @SerializedName("isAttachIframe") private val isAttachIframe: Boolean? = null
}
