/*
 * Defines one licence rule as a template method: check looks up the value the licence stores for
 * the runtime subclass and passes it to checkRestriction, which rejects it by throwing.
 */
package net.customware.license.support.simple;

/**
 * One rule a licence must keep. The licence carries the rule's value under the rule's class name;
 * the subclass checks that value against the application context.
 */
public abstract class SimpleRestriction {

    public void check(Object context, SimpleLicenseContent content) throws SimpleRestrictionException {
        // getClass() gives the concrete subclass, so each subclass reads only the entry stored
        // under its own class.
        checkRestriction(context, content, content.getRestriction(getClass()));
    }

    protected abstract void checkRestriction(Object context, SimpleLicenseContent content, Object attributeValue)
            throws SimpleRestrictionException;
}
