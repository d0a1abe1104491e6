/*
 * Builds a showcase element from title, description, image and button parameters by loading them
 * into a Velocity context and rendering a fixed template. The context starts from the injected
 * DefaultVelocityContext. It then gains a flag saying whether the conversion targets a mobile
 * device, and receives, trimmed, only those parameters that are not blank. The button link is
 * first resolved through LinkAssistant, and a link it cannot resolve stops the macro with an error
 * instead of rendering.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;

import java.util.Map;
import java.util.Optional;

import net.customware.confluence.plugin.composition.LinkAssistant;
import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * {@link Macro} implementation to output a showcase element.
 *
 */
@Component
public class ShowcaseMacro extends LicensedConfluenceMacro {

    /**
     * These parameter names double as the Velocity context keys, so renaming one changes what the
     * template sees.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DESC = "description";
    public static final String PARAM_IMAGE = "image";
    public static final String PARAM_BUTTON_LINK = "button-link";
    public static final String PARAM_BUTTON_TEXT = "button-text";

    private static final String DEFAULT_BUTTON_TEXT = "View";
    private static final String VELOCITY_TEMPLATE_RESOURCE = "net/customware/confluence/plugin/composition/vm/showcase.vm";

    /**
     * IS_MOBILE is the context key. OUTPUT_DEVICE_TYPE is the conversion-context property read to
     * fill it, and the flag is true only when that property equals MOBILE exactly.
     */
    public static final String IS_MOBILE = "isMobile";
    public static final String OUTPUT_DEVICE_TYPE = "output-device-type";
    public static final String MOBILE = "mobile";
    private static final String INVALID_URL_ERROR_MESSAGE = "Please insert a valid URL with correct protocols.";

    private final DefaultVelocityContext defaultVelocityContext;
    private final LinkAssistant linkAssistant;
    private final VelocityHelperService velocityHelperService;

    @Autowired
    public ShowcaseMacro(
            LicenseChecker licenseChecker,
            DefaultVelocityContext defaultVelocityContext,
            LinkAssistant linkAssistant,
            VelocityHelperService velocityHelperService) {
        super(licenseChecker);
        this.defaultVelocityContext = defaultVelocityContext;
        this.linkAssistant = linkAssistant;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // Prepare context
        Map<String, Object> context = defaultVelocityContext.getDefaultVelocityContext();

        // Are we mobile?
        context.put(IS_MOBILE, MOBILE.equals(conversionContext.getPropertyAsString(OUTPUT_DEVICE_TYPE)));

        // Parameters
        if (StringUtils.isNotBlank(params.get(PARAM_TITLE))) context.put(PARAM_TITLE, params.get(PARAM_TITLE).trim());
        // Like the title above, each blank parameter is left out of the context rather than stored
        // empty, so the template can test for its absence.
        if (StringUtils.isNotBlank(params.get(PARAM_DESC))) context.put(PARAM_DESC, params.get(PARAM_DESC).trim());
        if (StringUtils.isNotBlank(params.get(PARAM_IMAGE))) context.put(PARAM_IMAGE, params.get(PARAM_IMAGE).trim());
        if (StringUtils.isNotBlank(params.get(PARAM_BUTTON_LINK))) {
            // resolveURL returns an empty Optional for a link it cannot resolve. The raw parameter
            // is passed untrimmed, and only the resolved URL is trimmed.
            final Optional<String> linkUrl = linkAssistant.resolveURL(params.get(PARAM_BUTTON_LINK));
            if (!linkUrl.isPresent()) {
                throw new MacroExecutionException(INVALID_URL_ERROR_MESSAGE);
            }
            context.put(PARAM_BUTTON_LINK, linkUrl.get().trim());
        }
        if (StringUtils.isNotBlank(params.get(PARAM_BUTTON_TEXT))) context.put(PARAM_BUTTON_TEXT, StringUtils.defaultIfBlank(params.get(PARAM_BUTTON_TEXT).trim(), DEFAULT_BUTTON_TEXT));

        // Render
        return velocityHelperService.getRenderedTemplate(VELOCITY_TEMPLATE_RESOURCE, context);
    }

    @Override
    public Macro.BodyType getBodyType() {
        // The macro takes no body; all content comes from parameters.
        return Macro.BodyType.NONE;
    }

    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
