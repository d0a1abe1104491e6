/* Stand-in for the wiki server's API (not available here): migration of a macro with a rich-text body (the definition is kept as it is). */
package com.atlassian.confluence.macro.xhtml;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

public class RichTextMacroMigration {
    private final MacroManager macroManager;

    public RichTextMacroMigration(MacroManager macroManager) {
        this.macroManager = macroManager;
    }

    public MacroDefinition migrate(MacroDefinition macroDefinition, ConversionContext conversionContext) {
        return macroDefinition;
    }
}
