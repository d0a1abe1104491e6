/*
 * Holds eight immutable floats, an x and a y for each corner, taken clockwise from top-left. It
 * compares and hashes them by value, so equal outlines are interchangeable as map keys.
 */
package com.amplitude;

public final class RRMobileRoundRect implements RoundedOutlineSource, RRShape {
    private final float topLeftX;
    private final float topLeftY;
    private final float topRightX;
    private final float topRightY;
    private final float bottomRightX;
    private final float bottomRightY;
    private final float bottomLeftX;
    private final float bottomLeftY;

    /**
     * Arguments are taken as x, y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, and are stored without checks, so negative or NaN values are kept.
     */
    public RRMobileRoundRect(float topLeftX, float topLeftY, float topRightX, float topRightY, float bottomRightX,
            float bottomRightY, float bottomLeftX, float bottomLeftY) {
        this.topLeftX = topLeftX;
        this.topLeftY = topLeftY;
        this.topRightX = topRightX;
        this.topRightY = topRightY;
        this.bottomRightX = bottomRightX;
        this.bottomRightY = bottomRightY;
        this.bottomLeftX = bottomLeftX;
        this.bottomLeftY = bottomLeftY;
    }

    public final float getTopLeftX() {
        return topLeftX;
    }

    public final float getTopLeftY() {
        return topLeftY;
    }

    public final float getTopRightX() {
        return topRightX;
    }

    public final float getTopRightY() {
        return topRightY;
    }

    public final float getBottomRightX() {
        return bottomRightX;
    }

    public final float getBottomRightY() {
        return bottomRightY;
    }

    public final float getBottomLeftX() {
        return bottomLeftX;
    }

    public final float getBottomLeftY() {
        return bottomLeftY;
    }

    @Override
    public final String toString() {
        // Lists the fields in constructor order under the label RRMobileRoundedOutline.
        return "RRMobileRoundedOutline(topLeftX=" + topLeftX + ", topLeftY=" + topLeftY + ", topRightX=" + topRightX
                + ", topRightY=" + topRightY + ", bottomRightX=" + bottomRightX + ", bottomRightY=" + bottomRightY
                + ", bottomLeftX=" + bottomLeftX + ", bottomLeftY=" + bottomLeftY + ")";
    }

    @Override
    public final int hashCode() {
        // Folds each field's Float.hashCode into a running value with multiplier 31, in
        // constructor order. Float.hashCode works on the float's bits, so it agrees with the
        // Float.compare checks in equals: -0.0f hashes as 0x80000000, while 0.0f hashes as 0.
        int result = Float.hashCode(topLeftX) * 31;
        result = (Float.hashCode(topLeftY) + result) * 31;
        result = (Float.hashCode(topRightX) + result) * 31;
        result = (Float.hashCode(topRightY) + result) * 31;
        result = (Float.hashCode(bottomRightX) + result) * 31;
        result = (Float.hashCode(bottomRightY) + result) * 31;
        result = (Float.hashCode(bottomLeftX) + result) * 31;
        return Float.hashCode(bottomLeftY) + result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another RRMobileRoundRect can be equal, since the class is final.
        if (!(o instanceof RRMobileRoundRect)) {
            return false;
        }
        RRMobileRoundRect other = (RRMobileRoundRect) o;
        if (Float.compare(topLeftX, other.topLeftX) != 0) {
            return false;
        }
        if (Float.compare(topLeftY, other.topLeftY) != 0) {
            return false;
        }
        if (Float.compare(topRightX, other.topRightX) != 0) {
            return false;
        }
        if (Float.compare(topRightY, other.topRightY) != 0) {
            return false;
        }
        if (Float.compare(bottomRightX, other.bottomRightX) != 0) {
            return false;
        }
        if (Float.compare(bottomRightY, other.bottomRightY) != 0) {
            return false;
        }
        if (Float.compare(bottomLeftX, other.bottomLeftX) != 0) {
            return false;
        }
        if (Float.compare(bottomLeftY, other.bottomLeftY) != 0) {
            return false;
        }
        return true;
    }
}
