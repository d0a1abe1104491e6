/*
 * Abstract Gson-serialized base carrying an id and a type, written as JSON fields id and type;
 * only id has a getter.
 */
package com.amplitude;

import com.google.gson.annotations.SerializedName;

public abstract class IdentifiedNode {
    @SerializedName("id")
    private final int id;
    @SerializedName("type")
    private final int type;

    public IdentifiedNode(int i, int i2) {
        this.id = i;
        this.type = i2;
    }

    public final int getId() {
        return this.id;
    }
}
