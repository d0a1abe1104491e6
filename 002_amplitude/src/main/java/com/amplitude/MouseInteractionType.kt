/*
 * Lists only touch kinds, and their codes 7, 9 and 10 are not consecutive.
 */
package com.amplitude

/**
 * Kind of a mouse or touch interaction, numbered as the replay player reads them.
 */
enum class MouseInteractionType(val value: Int) {
    TouchStart(7),
    TouchEnd(9),
    TouchCancel(10),
}
