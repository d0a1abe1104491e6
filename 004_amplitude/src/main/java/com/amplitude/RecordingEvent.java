/*
 * Gson-serialized event envelope holding an int type, a timestamp, an arbitrary data payload and a
 * sequence id; only type has a getter.
 */
package com.amplitude;

import com.google.gson.annotations.SerializedName;

public class RecordingEvent {
    @SerializedName("data")
    private final Object data;
    @SerializedName("seqId")
    private final long seqId;
    @SerializedName("timestamp")
    private final long timestamp;
    @SerializedName("type")
    private final int type;

    /**
     * Argument order is type, timestamp, data, seqId, which differs from the field order.
     */
    public RecordingEvent(int i, long j, Object obj, long j2) {
        this.type = i;
        this.timestamp = j;
        this.data = obj;
        this.seqId = j2;
    }

    public final int getType() {
        return type;
    }
}
