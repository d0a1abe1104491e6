/*
 * Holds one transient bitmapRendering value that JVM serialization skips, with hand-written
 * toString, equality and hash that look only at that value.
 */
package com.amplitude

class TransientProps {
    @Transient
    var bitmapRendering: ColorSpec? = null

    // The duration is always zero, so only bitmapRendering takes part in equality.
    override fun toString(): String {
        return "TransientProps(bitmapRendering=$bitmapRendering, duration=0)"
    }

    override fun hashCode(): Int {
        var result = bitmapRendering?.hashCode() ?: 0
        // 0L.hashCode() is 0, so a bitmapRendering hash of 2 gives 62 and null gives 0.
        result = 31 * result + 0L.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransientProps) return false

        if (bitmapRendering != other.bitmapRendering) return false

        return true
    }
}
