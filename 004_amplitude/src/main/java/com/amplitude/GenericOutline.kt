/*
 * An outline given as a list of floats, printed with the RRMobileGenericOutline label.
 */
package com.amplitude

internal data class GenericOutline(val approximation: List<Float>) : ViewOutline {
    override fun toString(): String = "RRMobileGenericOutline(approximation=$approximation)"
}
