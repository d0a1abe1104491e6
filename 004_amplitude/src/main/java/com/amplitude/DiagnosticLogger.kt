package com.amplitude

import com.amplitude.common.Logger

/**
 * Wrapper around the SDK's [Logger] for session replay.
 *
 * This logger delegates all standard logging methods to the wrapped [delegate] instance,
 * and adds variants whose messages are only built when the log mode allows them.
 */
internal class DiagnosticLogger(val delegate: Logger?) : Logger {

    /**
     * Each new instance replaces the registered logger, so the last one created wins.
     */
    init {
        // Register this instance as the active logger for static access
        LoggerRegistry.logger = this
    }

    /**
     * Gets or sets the current log mode. If no [delegate] exists, reads/writes are
     * silent no-ops that return [Logger.LogMode.INFO].
     */
    override var logMode: Logger.LogMode
        get() = delegate?.logMode ?: Logger.LogMode.INFO
        set(value) {
            // With no delegate the value is dropped and the getter keeps returning INFO.
            delegate?.logMode = value
        }

    // --- Standard Logging Methods ---

    /**
     * Checks if logging is enabled for the specified mode.
     *
     * @param logMode The log mode to check
     * @return True if logging is enabled for this mode, false otherwise
     */
    fun isEnabled(logMode: Logger.LogMode): Boolean =
        delegate != null && delegate.logMode <= logMode

    /**
     * Logs a debug message to the delegate. Routes to [Logger.debug].
     *
     * @param message Supplied lazily — invoked only if [Logger.LogMode.DEBUG] is enabled.
     */
    fun debugLazy(message: () -> String) {
        // A mode is enabled when the delegate's mode is at or below it in enum order; with no
        // delegate the lambda is never invoked.
        if (isEnabled(Logger.LogMode.DEBUG)) debug(message())
    }

    /**
     * Unlike the lazy variants, this forwards without checking isEnabled.
     */
    override fun debug(message: String) {
        delegate?.debug(message)
    }

    /**
     * Logs an error message to the delegate. Routes to [Logger.error].
     *
     * @param message Supplied lazily — invoked only if [Logger.LogMode.ERROR] is enabled.
     */
    fun errorLazy(message: () -> String) {
        if (isEnabled(Logger.LogMode.ERROR)) error(message())
    }

    override fun error(message: String) {
        delegate?.error(message)
    }

    /**
     * Logs an error with throwable information.
     *
     * Lazily generates the error message.
     *
     * @param throwable The throwable that caused the error
     * @param message Lambda function that provides the message when needed
     */
    fun errorWithThrowable(throwable: Throwable, message: () -> String) {
        if (delegate != null && isEnabled(Logger.LogMode.ERROR)) {
            error(message())
            // The stack trace is logged as a second error entry after the message.
            error(throwable.stackTraceToString())
        }
    }

    /**
     * Logs an informational message to the delegate. Routes to [Logger.info].
     *
     * @param message Supplied lazily — invoked only if [Logger.LogMode.INFO] is enabled.
     */
    fun infoLazy(message: () -> String) {
        if (isEnabled(Logger.LogMode.INFO)) info(message())
    }

    override fun info(message: String) {
        delegate?.info(message)
    }

    /**
     * Logs a warning message to the delegate. Routes to [Logger.warn].
     *
     * @param message Supplied lazily — invoked only if [Logger.LogMode.WARN] is enabled.
     */
    fun warnLazy(message: () -> String) {
        if (isEnabled(Logger.LogMode.WARN)) warn(message())
    }

    override fun warn(message: String) {
        delegate?.warn(message)
    }
}
