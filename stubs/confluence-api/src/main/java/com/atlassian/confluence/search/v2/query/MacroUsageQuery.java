/* Stand-in for the wiki server's API (not available here): content using a macro. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class MacroUsageQuery implements SearchQuery {
    private final String macroName;

    public MacroUsageQuery(String macroName) {
        this.macroName = macroName;
    }
}
