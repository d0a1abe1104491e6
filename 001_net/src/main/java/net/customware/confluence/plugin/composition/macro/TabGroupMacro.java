/*
 * Renders a group of tabs. The shared DeckAndTabGroupMacroSetUp turns the parameters and rich-text
 * body into a Velocity context, given the macro name tab-group. That context is then rendered with
 * the tab-group template.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.util.GeneralUtil;

import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Macro that will wrap a set of {@link TabMacro}.
 * It will render the tabs as clickable menu bar elements.
 */
public class TabGroupMacro extends LicensedConfluenceMacro {
    private static final Logger LOG = LoggerFactory.getLogger(TabGroupMacro.class);
    private static final String TAB_GROUP_TEMPLATE = "net/customware/confluence/plugin/composition/vm/tab-group.vm";
    private static final String TAB_GROUP_ERROR_MESSAGE = "net/customware/confluence/plugin/composition/vm/tabgroup-error-message.vm";
    public static final String PARAM_DECK_ID = "deckId";
    public static final String PARAM_CARD_LABELS_LOCATION = "cardLabelsLocation";
    /**
     * Passed to the shared setup as the name of the calling macro.
     */
    public static final String MACRO_NAME = "tab-group";

    private final VelocityHelperService velocityHelperService;
    private final DeckAndTabGroupMacroSetUp deckAndTabGroupMacroSetUp;

    public TabGroupMacro(
            LicenseChecker licenseChecker,
            VelocityHelperService velocityHelperService,
            DeckAndTabGroupMacroSetUp deckAndTabGroupMacroSetUp) {
        super(licenseChecker);
        this.velocityHelperService = velocityHelperService;
        this.deckAndTabGroupMacroSetUp = deckAndTabGroupMacroSetUp;

    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // Any exception from building the context or rendering, checked or not, is wrapped in a
        // MacroExecutionException. Callers therefore see a single failure type with the original
        // cause attached.
        try {
            return velocityHelperService.getRenderedTemplate(TAB_GROUP_TEMPLATE,
                    deckAndTabGroupMacroSetUp.processVelocity(params, body, conversionContext, MACRO_NAME));
        }catch (Exception e) {
            throw new MacroExecutionException(e);
        }
    }

    /**
     * Tests only the first character of the running Confluence version string, so any version
     * whose string begins with 7 counts.
     */
    private boolean isConfluence7() {
        return GeneralUtil.getVersionNumber().startsWith("7");
    }

    @Override
    public Macro.BodyType getBodyType(){
        return Macro.BodyType.RICH_TEXT;
    }

    public Macro.OutputType getOutputType(){
        return Macro.OutputType.BLOCK;
    }
}
