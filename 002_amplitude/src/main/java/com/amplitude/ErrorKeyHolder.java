package com.amplitude;

/**
 * Holder for the key of the last error.
 */
public final class ErrorKeyHolder {
    /**
     * transient, so it is left out of Java serialization.
     */
    public transient String lastErrorKey;

    /**
     * Sets the key to "<throwable name>_<my type>"
     *
     * @param t Throwable instance.
     * @param type type of error.
     */
    public final void setKeyFromThrowable(Throwable t, String type) {
        try {
            // A null throwable is caught and leaves the previous key unchanged.
            lastErrorKey = t.getClass().getName() + "_" + type;
        } catch (Throwable ignored) {
            // no-op
        }
    }

    /**
     * Sets the key to "{type}_{key}"
     *
     * @param type type of error.
     * @param key detail key of the error, can be a class name.
     */
    public final void setKey(String type, String key) {
        try {
            // Null parts appear as the text null. For example, type "io" with a null key gives
            // "io_null".
            lastErrorKey = type + "_" + key;
        } catch (Throwable ignored) {
            // no-op
        }
    }
}
