/*
 * Signals that a licence breaks one of its restrictions and carries readable text that callers
 * show as it is.
 */
package net.customware.license.support.simple;

import de.schlichtherle.license.LicenseContentException;

/**
 * A licence that breaks one of its restrictions. The message is plain text, not a message key.
 */
public class SimpleRestrictionException extends LicenseContentException {
    public SimpleRestrictionException(String message) {
        super(message);
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }
}
