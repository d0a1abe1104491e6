/*
 * A clip shape that holds a path approximation as flattened floats.
 */
package com.amplitude

internal data class GenericOutlineShape(
    val approximation: List<Float>,
) : RRShape {
    override fun toString(): String = "RRMobileGenericOutline(approximation=$approximation)"
}
