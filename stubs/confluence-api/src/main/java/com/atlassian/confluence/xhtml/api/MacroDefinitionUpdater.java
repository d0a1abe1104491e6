/* Stand-in for the wiki server's API (not available here): rewrites each macro of a body. */
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {
    MacroDefinition update(MacroDefinition macroDefinition);
}
