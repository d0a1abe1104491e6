/*
 * Gson payload for a touch interaction: id, type and the x and y position come from the caller,
 * while source and pointerType are fixed.
 */
package com.amplitude;

import com.google.gson.annotations.SerializedName;

public final class MouseInteractionEvent {
    /**
     * Shared NoOpPayload instance held statically; no constructor or field here reads it.
     */
    public static final NoOpPayload noOpPayload = new NoOpPayload();

    @SerializedName("id")
    private final int id;
    @SerializedName("pointerType")
    private final int pointerType;
    @SerializedName("source")
    private final int source;
    @SerializedName("type")
    private final int type;
    @SerializedName("x")
    private final int x;
    @SerializedName("y")
    private final int y;

    public MouseInteractionEvent(int i, int i2, int i3, int i4) {
        // Every instance gets the MouseInteraction source and Touch pointer values, whatever the
        // arguments.
        int source = IncrementalSource.MouseInteraction.getSourceValue();
        int pointerType = PointerKind.Touch.getPointerValue();
        this.id = i;
        this.type = i2;
        this.x = i3;
        this.y = i4;
        this.source = source;
        this.pointerType = pointerType;
    }
}
