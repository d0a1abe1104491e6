/* Stand-in for the wiki server's API (not available here): visits each macro of a body. */
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionHandler {
    void handle(MacroDefinition macroDefinition);
}
