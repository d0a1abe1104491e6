package com.amplitude.android.sessionreplay.config

/**
 * Log Levels
 */
public open class RecordLogLevel(
    /** The raw string value of the log level */
    public val rawValue: String,
) {
    /**
     * Levels are compared by rawValue only; the class is open and instances are not interned.
     */
    public companion object {
        /** Only show error logs */
        public val Error: RecordLogLevel = RecordLogLevel("error")
        /** Show warning and error logs */
        public val Warn: RecordLogLevel = RecordLogLevel("warn")
        /** Show all log levels including info, debug, etc. */
        public val Log: RecordLogLevel = RecordLogLevel("log")
    }
}
