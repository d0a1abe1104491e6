/* Stand-in for the wiki server's API (not available here): HTML escaping of text. */
package com.atlassian.renderer.v2.components;

public class HtmlEscaper {
    public static String escapeAll(String s, boolean preserveExistingEntities) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.append(preserveExistingEntities && s.substring(i).matches("(?s)&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);.*") ? "&" : "&amp;");
                    break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
