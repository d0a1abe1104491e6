/* Stand-in for the wiki server's API (not available here): registry of macros. */
package com.atlassian.confluence.macro.xhtml;

public interface MacroManager {
}
