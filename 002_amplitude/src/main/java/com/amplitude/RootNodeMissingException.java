/*
 * Checked exception for a null root node, with a fixed message.
 */
package com.amplitude;

public final class RootNodeMissingException extends Exception {
    public RootNodeMissingException() {
        super("Root node is null");
    }
}
