/* Stand-in for the wiki server's API (not available here): the default context of a macro template (its HTML helper, $htmlUtil). */
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.util.HtmlUtil;
import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("htmlUtil", new HtmlUtil());
        return context;
    }
}
