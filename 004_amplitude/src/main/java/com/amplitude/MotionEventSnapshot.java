/*
 * Immutable copy of a touch event's masked action and raw screen position, with value-based
 * equality.
 */
package com.amplitude;

public final class MotionEventSnapshot {
    public final int actionMasked;
    public final float rawX;
    public final float rawY;

    public MotionEventSnapshot(int i, float f, float f2) {
        this.actionMasked = i;
        this.rawX = f;
        this.rawY = f2;
    }

    public String toString() {
        return "MotionEventSnapshot(actionMasked=" + this.actionMasked + ", rawX=" + this.rawX + ", rawY=" + this.rawY + ')';
    }

    public int hashCode() {
        // Combines field hashes in order action, rawX, rawY with multiplier 31, matching the
        // fields compared in equals.
        return (((Integer.hashCode(this.actionMasked) * 31) + Float.hashCode(this.rawX)) * 31) + Float.hashCode(this.rawY);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotionEventSnapshot)) {
            return false;
        }
        MotionEventSnapshot motionEventSnapshot = (MotionEventSnapshot) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which agrees
        // with Float.hashCode so equal snapshots hash alike.
        return this.actionMasked == motionEventSnapshot.actionMasked && Float.compare(this.rawX, motionEventSnapshot.rawX) == 0 && Float.compare(this.rawY, motionEventSnapshot.rawY) == 0;
    }
}
