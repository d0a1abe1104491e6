/*
 * MaskedView picks one of these four per view class when it captures.
 */
package com.amplitude

/**
 * When a masked view's cached capture is renewed.
 */
enum class CaptureMode {
    NONE,
    FIRST_LAYOUT,
    SCHEDULED,
    SCHEDULED_TIMEOUT,
}
