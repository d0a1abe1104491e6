/* Stand-in for the wiki server's API (not available here): content using a macro. */
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.SearchQuery;
import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;

/**
 * Parses bodies in memory here; the server queries its search index.
 */
public class MacroUsageQuery implements SearchQuery {
    private final String macroName;

    public MacroUsageQuery(String macroName) {
        this.macroName = macroName;
    }

    @Override
    public boolean matches(ContentEntityObject content) {
        return content.getBodyAsString() != null && Jsoup.parse(content.getBodyAsString(), "", Parser.xmlParser())
                .getElementsByTag("ac:structured-macro").stream().anyMatch(macro -> macroName.equals(macro.attr("ac:name")));
    }
}
