/* Stand-in for the wiki server's API (not available here): a macro the editor offers. */
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import java.util.Map;

public interface Macro {
    String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();

    /**
     * The real enum also has PLAIN_TEXT.
     */
    enum BodyType {
        NONE, RICH_TEXT
    }

    enum OutputType {
        BLOCK, INLINE
    }
}
