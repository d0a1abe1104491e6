/*
 * Immutable record of a motion event's masked action and raw coordinates, with value-based
 * equality and hashing.
 */
package com.amplitude;

public final class MotionEventSnapshot {

    public final int actionMasked;

    public final float rawX;

    public final float rawY;

    public MotionEventSnapshot(int actionMasked, float rawX, float rawY) {
        this.actionMasked = actionMasked;
        this.rawX = rawX;
        this.rawY = rawY;
    }

    public String toString() {
        return "MotionEventSnapshot(actionMasked=" + actionMasked + ", rawX=" + rawX + ", rawY=" + rawY + ")";
    }

    public int hashCode() {
        int hash = Integer.hashCode(this.actionMasked);
        // Combines the fields with the usual multiplier of 31, so equal snapshots hash alike.
        hash = hash * 31 + Float.hashCode(this.rawX);
        hash = hash * 31 + Float.hashCode(this.rawY);
        return hash;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionEventSnapshot)) {
            return false;
        }

        MotionEventSnapshot other = (MotionEventSnapshot) obj;
        if (this.actionMasked != other.actionMasked) return false;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches Float.hashCode.
        if (Float.compare(this.rawX, other.rawX) != 0) return false;
        return Float.compare(this.rawY, other.rawY) == 0;
    }
}
