/*
 * Single-valued message kind: FLUSH is the only constant defined.
 */
package com.amplitude

/**
 * Kind of a message sent to the recorder's write queue.
 */
enum class WriteQueueMessageType {
    FLUSH,
}
