/*
 * Immutable value of eight floats, an X and a Y for each corner in top-left, top-right,
 * bottom-right, bottom-left order, with getters and value-based equals and hashCode.
 */
package com.amplitude;

public final class RoundedOutline implements RoundedOutlineSource {
    /**
     * All eight fields are private and final, so an instance never changes after construction.
     */
    private final float bottomLeftX;
    private final float bottomLeftY;
    private final float bottomRightX;
    private final float bottomRightY;
    private final float topLeftX;
    private final float topLeftY;
    private final float topRightX;
    private final float topRightY;

    /**
     * Arguments go clockwise from top-left, X before Y for each corner; swapping two arguments
     * silently changes which corner they describe.
     */
    public RoundedOutline(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        this.topLeftX = f;
        this.topLeftY = f2;
        this.topRightX = f3;
        this.topRightY = f4;
        this.bottomRightX = f5;
        this.bottomRightY = f6;
        this.bottomLeftX = f7;
        this.bottomLeftY = f8;
    }

    /**
     * Getters return stored values unchanged; nothing is derived or normalized.
     */
    public final float getBottomLeftX() {
        return this.bottomLeftX;
    }

    public final float getBottomLeftY() {
        return this.bottomLeftY;
    }

    public final float getBottomRightX() {
        return this.bottomRightX;
    }

    public final float getBottomRightY() {
        return this.bottomRightY;
    }

    public final float getTopLeftX() {
        return this.topLeftX;
    }

    public final float getTopLeftY() {
        return this.topLeftY;
    }

    public final float getTopRightX() {
        return this.topRightX;
    }

    public final float getTopRightY() {
        return this.topRightY;
    }

    public String toString() {
        // The printed label is RRMobileRoundedOutline, not the class name.
        return "RRMobileRoundedOutline(topLeftX=" + this.topLeftX + ", topLeftY=" + this.topLeftY + ", topRightX=" + this.topRightX + ", topRightY=" + this.topRightY + ", bottomRightX=" + this.bottomRightX + ", bottomRightY=" + this.bottomRightY + ", bottomLeftX=" + this.bottomLeftX + ", bottomLeftY=" + this.bottomLeftY + ')';
    }

    public int hashCode() {
        // Folds the eight Float.hashCode values in declaration order with multiplier 31; when
        // every field is 0.0f the result is 0, since Float.hashCode of 0.0f is 0.
        return (((((((((((((Float.hashCode(this.topLeftX) * 31) + Float.hashCode(this.topLeftY)) * 31) + Float.hashCode(this.topRightX)) * 31) + Float.hashCode(this.topRightY)) * 31) + Float.hashCode(this.bottomRightX)) * 31) + Float.hashCode(this.bottomRightY)) * 31) + Float.hashCode(this.bottomLeftX)) * 31) + Float.hashCode(this.bottomLeftY);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoundedOutline)) {
            return false;
        }
        RoundedOutline rRRMobileRoundedOutline = (RoundedOutline) obj;
        // Float.compare makes NaN equal to NaN and tells 0.0f from -0.0f, so equal outlines always
        // produce equal hash codes.
        return Float.compare(this.topLeftX, rRRMobileRoundedOutline.topLeftX) == 0 && Float.compare(this.topLeftY, rRRMobileRoundedOutline.topLeftY) == 0 && Float.compare(this.topRightX, rRRMobileRoundedOutline.topRightX) == 0 && Float.compare(this.topRightY, rRRMobileRoundedOutline.topRightY) == 0 && Float.compare(this.bottomRightX, rRRMobileRoundedOutline.bottomRightX) == 0 && Float.compare(this.bottomRightY, rRRMobileRoundedOutline.bottomRightY) == 0 && Float.compare(this.bottomLeftX, rRRMobileRoundedOutline.bottomLeftX) == 0 && Float.compare(this.bottomLeftY, rRRMobileRoundedOutline.bottomLeftY) == 0;
    }
}
