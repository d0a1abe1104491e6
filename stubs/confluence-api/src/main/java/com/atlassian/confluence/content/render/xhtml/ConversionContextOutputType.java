/* Stand-in for the wiki server's API (not available here): output types of a rendering. */
package com.atlassian.confluence.content.render.xhtml;

/**
 * The real enum also has DISPLAY and EMAIL.
 */
public enum ConversionContextOutputType {
    PDF("pdf"), WORD("word"), PREVIEW("preview"), DIFF("diff"), HTML_EXPORT("html_export");

    private final String value;

    ConversionContextOutputType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
