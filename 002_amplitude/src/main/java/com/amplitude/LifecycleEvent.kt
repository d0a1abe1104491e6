/*
 * A plain enum with no numeric codes, identified by name and ordinal only.
 */
package com.amplitude

/**
 * Activity lifecycle steps that FlowListener emits.
 */
enum class LifecycleEvent {
    Created,
    Started,
    Resumed,
    Paused,
    Stopped,
    SaveInstanceState,
    Destroyed,
}
