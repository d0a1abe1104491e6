/* Stand-in for the wiki server's API (not available here): HTML encoding of text. */
package com.atlassian.confluence.util;

import com.atlassian.renderer.v2.components.HtmlEscaper;

public class HtmlUtil {
    public static String htmlEncode(String s) {
        return HtmlEscaper.escapeAll(s, false);
    }
}
