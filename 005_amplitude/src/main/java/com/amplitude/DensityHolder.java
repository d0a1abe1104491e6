/*
 * Holds a static int; loading the class builds a Compose Density of 1.
 */
package com.amplitude;

import androidx.compose.ui.unit.DensityKt;

public abstract class DensityHolder {
    public static int density;

    static {
        DensityKt.Density(1f, 1f);
    }
}
