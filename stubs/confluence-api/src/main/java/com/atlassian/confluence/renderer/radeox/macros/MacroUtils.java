/* Stand-in for the wiki server's API (not available here): the default context of a macro template. */
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {
    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}
