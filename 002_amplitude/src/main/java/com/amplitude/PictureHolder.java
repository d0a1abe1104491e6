/*
 * Immutable holder for one Picture reference, which may be null.
 */
package com.amplitude;

import android.graphics.Picture;

public final class PictureHolder {
    public final Picture picture;

    public PictureHolder(Picture picture) {
        this.picture = picture;
    }
}
