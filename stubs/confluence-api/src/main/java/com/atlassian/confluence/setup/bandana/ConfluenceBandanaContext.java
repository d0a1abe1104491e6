/* Stand-in for the wiki server's API (not available here): the global Bandana scope (all instances are the same scope). */
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

public class ConfluenceBandanaContext implements BandanaContext {
    @Override
    public boolean equals(Object o) {
        return o instanceof ConfluenceBandanaContext;
    }

    @Override
    public int hashCode() {
        return ConfluenceBandanaContext.class.hashCode();
    }
}
