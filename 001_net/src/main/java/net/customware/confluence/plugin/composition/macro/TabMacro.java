/*
 * Renders a single tab. CardAndTabMacroSetUp builds the Velocity context from the parameters, body
 * and conversion context under the macro name tab, and the tab template is rendered with that
 * context.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;

import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

public class TabMacro extends LicensedConfluenceMacro {

    public static final String TEMPLATE_TAB_MACRO = "net/customware/confluence/plugin/composition/vm/tab.vm";
    /**
     * TAB_MACRO_NAME and MACRO_NAME hold the same value; executeVerified passes TAB_MACRO_NAME to
     * the setup.
     */
    public static final String TAB_MACRO_NAME = "tab";
    public static final String MACRO_NAME = "tab";

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_LABEL = "label";

    private final CardAndTabMacroSetUp cardAndTabMacroSetUp;
    private final VelocityHelperService velocityHelperService;

    public TabMacro(
            LicenseChecker licenseChecker,
            CardAndTabMacroSetUp cardAndTabMacroSetUp,
            VelocityHelperService velocityHelperService) {
        super(licenseChecker);
        this.cardAndTabMacroSetUp = cardAndTabMacroSetUp;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // There is no exception wrapping here, unlike the tab group, so whatever the setup or
        // renderer throws passes straight to the caller.
        return velocityHelperService.getRenderedTemplate(TEMPLATE_TAB_MACRO,
                cardAndTabMacroSetUp.processVelocityContext(params, body, conversionContext, TAB_MACRO_NAME));
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.RICH_TEXT;
    }

    public Macro.OutputType getOutputType() {
        return Macro.OutputType.BLOCK;
    }
}
