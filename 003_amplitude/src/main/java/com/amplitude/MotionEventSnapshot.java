/*
 * Stores a pointer event's masked action and two raw coordinates as immutable values, with
 * value-based equality, hashing and a readable text form.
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
        return "MotionEventSnapshot(actionMasked=" + this.actionMasked + ", rawX=" + this.rawX + ", rawY=" + this.rawY + ")";
    }

    /**
     * Combines the fields as (hash(action) * 31 + hash(rawX)) * 31 + hash(rawY); for example,
     * action 1 with both coordinates 0.0 gives (31 + 0) * 31 + 0 = 961.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.actionMasked);
        result = (result * 31 + Float.hashCode(this.rawX)) * 31;
        result = result + Float.hashCode(this.rawY);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MotionEventSnapshot)) {
            return false;
        } else {
            com.amplitude.MotionEventSnapshot snapshot = (com.amplitude.MotionEventSnapshot)other;
            if (this.actionMasked != snapshot.actionMasked) {
                return false;
            } else if (Float.compare(this.rawX, snapshot.rawX) != 0) {
                return false;
            } else {
                return Float.compare(this.rawY, snapshot.rawY) == 0;
            }
        }
    }
}
