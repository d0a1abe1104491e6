/*
 * Stores restriction values in the content's extra field as a map keyed by restriction class name,
 * so each restriction reads back only its own value. A separate flag marks evaluation licences.
 */
package net.customware.license.support.simple;

import de.schlichtherle.license.LicenseContent;
import java.util.HashMap;

/**
 * Licence content whose extra data is a HashMap of restriction values keyed by the restriction's
 * class name, and which says whether it is an evaluation licence.
 */
public class SimpleLicenseContent extends LicenseContent {
    private boolean evaluation;

    public boolean isEvaluation() {
        return evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    @SuppressWarnings("unchecked")
    public void addRestriction(Class<? extends SimpleRestriction> restriction, Object value) {
        // An existing HashMap extra is reused, and any other extra (a String, say) is replaced. A
        // second value for the same class overwrites the first.
        HashMap<String, Object> restrictions = getExtra() instanceof HashMap
                ? (HashMap<String, Object>) getExtra() : new HashMap<>();
        restrictions.put(restriction.getName(), value);
        setExtra(restrictions);
    }

    public Object getRestriction(Class<? extends SimpleRestriction> restriction) {
        // Returns null both for an absent key and when the extra is not a HashMap.
        return getExtra() instanceof HashMap ? ((HashMap<?, ?>) getExtra()).get(restriction.getName()) : null;
    }
}
