/*
 * Builds a key by joining a class name and a message with an underscore, such as
 * "java.io.IOException_timeout".
 */
package com.amplitude;

public final class ErrorKeyBuilder {
    public transient String key;

    public final void setKeyFromError(Throwable throwable, String defaultMessage) {
        // Null arguments throw NullPointerException here, outside the try, so that catch does not
        // swallow them.
        throwable.getClass();
        defaultMessage.getClass();

        try {
            this.key = (throwable.getClass()).getName() + "_" + defaultMessage;
        } catch (Throwable ignore) {

        }
    }

    public final void setKey(String errorClazz, String defaultMessage) {
        errorClazz.getClass();
        defaultMessage.getClass();

        try {
            this.key = errorClazz + "_" + defaultMessage;
        } catch (Throwable ignore) {

        }
    }
}
