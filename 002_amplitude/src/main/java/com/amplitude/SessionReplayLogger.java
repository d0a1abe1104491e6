/*
 * Wraps an optional Logger so that callers need no null checks. With no inner logger every call is
 * dropped and getLogMode reports INFO. The lazy variants take a Function0 and run it only when
 * isEnabled admits the level, so costly messages are built only when they will be logged. The
 * constructor stores the new instance in the static SnapshotStats.logger, replacing any earlier
 * one.
 */
package com.amplitude;

import com.amplitude.common.Logger;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;

public final class SessionReplayLogger implements Logger {
    public final Logger logger;

    public SessionReplayLogger(Logger logger) {
        this.logger = logger;
        SnapshotStats.logger = this;
    }

    public final void debugLazy(Function0 message) {
        // getClass() throws NullPointerException on a null supplier before anything is checked or
        // logged.
        message.getClass();
        if (logger != null && isEnabled(Logger.LogMode.DEBUG)) {
            logger.debug((String) message.invoke());
        }
    }

    @Override
    public final Logger.LogMode getLogMode() {
        Logger logger;
        Logger.LogMode logMode;
        if ((logger = this.logger) != null && (logMode = logger.getLogMode()) != null) {
            return logMode;
        }
        // This default is reported when there is no inner logger or when the inner logger returns
        // no mode.
        return Logger.LogMode.INFO;
    }

    @Override
    public final void setLogMode(Logger.LogMode value) {
        Logger logger;
        if ((logger = this.logger) == null) {
            return;
        }
        logger.setLogMode(value);
    }

    /**
     * The plain methods skip isEnabled and forward directly, which leaves filtering to the inner
     * logger.
     */
    @Override
    public final void debug(String message) {
        Logger logger;
        if ((logger = this.logger) != null) {
            logger.debug(message);
        }
    }

    public final void errorLazy(Function0 message) {
        message.getClass();
        if (logger != null && isEnabled(Logger.LogMode.ERROR)) {
            logger.error((String) message.invoke());
        }
    }

    @Override
    public final void error(String message) {
        Logger logger;
        if ((logger = this.logger) != null) {
            logger.error(message);
        }
    }

    public final void errorWithStack(Throwable throwable, Function0 message) {
        message.getClass();
        if (logger != null && isEnabled(Logger.LogMode.ERROR)) {
            logger.error((String) message.invoke());
            // The message and the stack trace go out as two separate error entries.
            logger.error(ExceptionsKt.stackTraceToString(throwable));
        }
    }

    public final void infoLazy(Function0 message) {
        message.getClass();
        if (logger != null && isEnabled(Logger.LogMode.INFO)) {
            logger.info((String) message.invoke());
        }
    }

    @Override
    public final void info(String message) {
        Logger logger;
        if ((logger = this.logger) != null) {
            logger.info(message);
        }
    }

    public final void warnLazy(Function0 message) {
        message.getClass();
        if (logger != null && isEnabled(Logger.LogMode.WARN)) {
            logger.warn((String) message.invoke());
        }
    }

    @Override
    public final void warn(String message) {
        Logger logger;
        if ((logger = this.logger) != null) {
            logger.warn(message);
        }
    }

    /**
     * Returns true when the inner logger's mode has an enum ordinal less than or equal to the
     * requested mode's ordinal. With no inner logger it returns false, even though getLogMode
     * reports INFO in that case.
     */
    public final boolean isEnabled(Logger.LogMode mode) {
        Logger logger;
        if ((logger = this.logger) != null && logger.getLogMode().compareTo(mode) <= 0) {
            return true;
        }
        return false;
    }
}
