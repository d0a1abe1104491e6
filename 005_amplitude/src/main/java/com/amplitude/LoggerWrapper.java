/*
 * Wraps a Logger that may be null. Every call does nothing when the delegate is null, and the lazy
 * variants build their message only when the delegate's log mode admits the level. Building a
 * wrapper also stores it in the static EventLogger.logger, so the newest wrapper replaces any
 * earlier one there.
 */
package com.amplitude;

import com.amplitude.common.Logger;

import kotlin.ExceptionsKt;
import kotlin.jvm.functions.Function0;

public final class LoggerWrapper implements Logger {
   public final Logger delegate;

   public LoggerWrapper(Logger delegate) {
      this.delegate = delegate;
      // Static assignment, so each new wrapper replaces the previous one in EventLogger.logger.
      EventLogger.logger = this;
   }

   /**
    * The message function runs only if it will be logged, which lets callers pass costly string
    * building.
    */
   public final void debugLazily(Function0 message) {
      if (this.delegate != null && this.isLoggable(Logger.LogMode.DEBUG)) {
         this.delegate.debug((String)message.invoke());
      }

   }

   @Override
   public final Logger.LogMode getLogMode() {
      Logger delegate = this.delegate;
      if (delegate != null) {
         Logger.LogMode logMode = delegate.getLogMode();
         if (logMode != null) {
            return logMode;
         }
      }

      // Returns INFO when there is no delegate or the delegate reports a null mode.
      return Logger.LogMode.INFO;
   }

   @Override
   public final void setLogMode(Logger.LogMode mode) {
      Logger delegate = this.delegate;
      if (delegate == null) {
         return;
      } else {
         delegate.setLogMode(mode);
      }
   }

   /**
    * The plain overrides forward without checking the log mode and leave filtering to the
    * delegate.
    */
   @Override
   public final void debug(String message) {
      Logger delegate = this.delegate;
      if (delegate == null) {
         return;
      } else {
         delegate.debug(message);
      }
   }

   public final void errorLazily(Function0 message) {
      if (this.delegate != null && this.isLoggable(Logger.LogMode.ERROR)) {
         this.delegate.error((String)message.invoke());
      }

   }

   @Override
   public final void error(String message) {
      Logger delegate = this.delegate;
      if (delegate == null) {
         return;
      } else {
         delegate.error(message);
      }
   }

   /**
    * Writes the message and then the throwable's full stack trace as two separate error calls.
    */
   public final void errorWithThrowable(Throwable throwable, Function0 message) {
      if (this.delegate != null && this.isLoggable(Logger.LogMode.ERROR)) {
         this.delegate.error((String)message.invoke());
         this.delegate.error(ExceptionsKt.stackTraceToString(throwable));
      }

   }

   public final void infoLazily(Function0 message) {
      if (this.delegate != null && this.isLoggable(Logger.LogMode.INFO)) {
         this.delegate.info((String)message.invoke());
      }

   }

   @Override
   public final void info(String message) {
      Logger delegate = this.delegate;
      if (delegate == null) {
         return;
      } else {
         delegate.info(message);
      }
   }

   public final void warnLazily(Function0 message) {
      if (this.delegate != null && this.isLoggable(Logger.LogMode.WARN)) {
         this.delegate.warn((String)message.invoke());
      }

   }

   @Override
   public final void warn(String message) {
      Logger delegate = this.delegate;
      if (delegate == null) {
         return;
      } else {
         delegate.warn(message);
      }
   }

   public final boolean isLoggable(Logger.LogMode level) {
      Logger delegate = this.delegate;
      boolean loggable;
      // Compares LogMode by declaration order. A level passes when the delegate's mode is declared
      // at or before it; without a delegate the result is false.
      if (delegate != null && delegate.getLogMode().compareTo(level) <= 0) {
         loggable = true;
      } else {
         loggable = false;
      }

      return loggable;
   }
}
