/*
 * Hooks a macro migrator into Confluence's rich-text macro migration by handing the macro manager
 * to the base class. The actual migration comes entirely from the inherited logic.
 */
package net.customware.confluence.plugin.composition.macro.migrator;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.xhtml.MacroManager;
import com.atlassian.confluence.macro.xhtml.RichTextMacroMigration;
import com.atlassian.confluence.xhtml.api.MacroDefinition;

public class CommonMigrator extends RichTextMacroMigration {

    public CommonMigrator(final MacroManager xhtmlMacroManager) {
        super(xhtmlMacroManager);
    }

    @Override
    public MacroDefinition migrate(final MacroDefinition macroDefinition, final ConversionContext conversionContext) {
        return super.migrate(macroDefinition, conversionContext);
    }

}
