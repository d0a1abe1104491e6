/*
 * Renders a banner macro from up to five optional parameters through a Velocity template. Each
 * non-blank parameter is trimmed into a banner map. The action URL must resolve through
 * LinkAssistant, or rendering fails with an error. An empty map renders as an empty string;
 * otherwise the map and a mobile flag go into the default Velocity context and the template is
 * rendered. The macro takes no body and produces inline output.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.customware.confluence.plugin.composition.LinkAssistant;
import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BannerMacro extends LicensedConfluenceMacro {
    public static final String VELOCITY_TEMPLATE_RESOURCE = "net/customware/confluence/plugin/composition/vm/banner.vm";

    /**
     * Also read by MacroCreatedListener to report which banner parameters were set, so renaming
     * one changes what analytics checks for.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_ACTION_TITLE = "actionTitle";
    public static final String PARAM_ACTION_URL = "actionUrl";
    public static final String PARAM_IMAGE = "image";

    /**
     * Context key for the flag telling the template whether the output device is mobile.
     */
    public static final String IS_MOBILE = "isMobile";
    public static final String MOBILE = "mobile";
    public static final String OUTPUT_DEVICE_TYPE = "output-device-type";
    private static final String INVALID_URL_ERROR_MESSAGE = "Please insert a valid URL with correct protocols.";

    private final DefaultVelocityContext defaultVelocityContext;
    private final LinkAssistant linkAssistant;
    private final VelocityHelperService velocityHelperService;

    @Autowired
    public BannerMacro(LicenseChecker licenseChecker, DefaultVelocityContext defaultVelocityContext, LinkAssistant linkAssistant, VelocityHelperService velocityHelperService) {
        super(licenseChecker);
        this.defaultVelocityContext = defaultVelocityContext;
        this.linkAssistant = linkAssistant;
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        Map<String, String> banner = new HashMap<>();

        if(StringUtils.isNotBlank(params.get(PARAM_TITLE))) {
            banner.put(PARAM_TITLE, params.get(PARAM_TITLE).trim());
        }

        if(StringUtils.isNotBlank(params.get(PARAM_DESCRIPTION))) {
            banner.put(PARAM_DESCRIPTION, params.get(PARAM_DESCRIPTION).trim());
        }

        if(StringUtils.isNotBlank(params.get(PARAM_ACTION_TITLE))) {
            banner.put(PARAM_ACTION_TITLE, params.get(PARAM_ACTION_TITLE).trim());
        }

        if(StringUtils.isNotBlank(params.get(PARAM_ACTION_URL))) {
            // When resolving yields no URL, the whole macro fails instead of rendering the banner
            // without its button.
            Optional<String> linkUrl = linkAssistant.resolveURL(params.get(PARAM_ACTION_URL));
            if(linkUrl.isPresent()) {
                banner.put(PARAM_ACTION_URL, linkUrl.get().trim());
            } else {
                throw new MacroExecutionException(INVALID_URL_ERROR_MESSAGE);
            }
        }

        if(StringUtils.isNotBlank(params.get(PARAM_IMAGE))) {
            banner.put(PARAM_IMAGE, params.get(PARAM_IMAGE).trim());
        }

        // With none of the five parameters set, the template is never rendered.
        if(banner.isEmpty()) {
            return "";
        }

        Map<String, Object> context = defaultVelocityContext.getDefaultVelocityContext();
        context.put("banner", banner);
        // True only when the output-device-type property equals "mobile" exactly; an absent
        // property gives false.
        context.put(IS_MOBILE, MOBILE.equals(conversionContext.getPropertyAsString(OUTPUT_DEVICE_TYPE)));


        return velocityHelperService.getRenderedTemplate(VELOCITY_TEMPLATE_RESOURCE, context);
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.NONE;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }
}
