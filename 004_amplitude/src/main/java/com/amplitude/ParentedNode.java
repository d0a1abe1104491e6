/*
 * Gson record of a node id and its parent id; parentId is a boxed Integer, so it may be null.
 */
package com.amplitude;

import com.google.gson.annotations.SerializedName;

public final class ParentedNode {
    @SerializedName("id")
    private final int id;
    @SerializedName("parentId")
    private final Integer parentId;

    public ParentedNode(int i, Integer num) {
        this.id = i;
        this.parentId = num;
    }
}
