/*
 * Renders a toggle switch for cloaked content. executeVerified resolves the target id, the
 * alignment and the exclusive flag, and renders the toggle-cloak template; exclusive falls back to
 * the current CompositionSetup's cloak.toggle.exclusive setting. Separately, the public static
 * createOpenValue and createCloseValue turn an icon type and a custom value into markup or a URL
 * for an open or closed toggle. Both share one dispatch in createToggleValue, and executeVerified
 * does not call them.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.HtmlUtil;

import java.util.Map;

import net.customware.confluence.plugin.composition.CompositionSetup;
import net.customware.confluence.plugin.composition.CompositionUtil;
import net.customware.confluence.plugin.composition.LinkAssistant;
import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * {@link Macro} implementation to output a toggle cloak switcher.
 *
 */
public class ToggleCloakMacro extends LicensedConfluenceMacro {

    /**
     * CSS classes given to the span produced for the default icon type, one for each toggle state.
     */
    public static final String DEFAULT_CLOSE_CLASS = "cloakDefaultClose";
    public static final String DEFAULT_OPEN_CLASS = "cloakDefaultOpen";

    private static final String PARAM_ALIGN = "align";
    private static final String PARAM_EXCLUSIVE = "exclusive";
    private static final String PARAM_ID = "id";

    private static final String TYPE_CUSTOM = "custom";
    private static final String TYPE_DEFAULT = "default";
    private static final String TYPE_NONE = "none";
    private static final String TYPE_TEXT = "text";

    private static final String VELOCITY_TEMPLATE_RESOURCE = "net/customware/confluence/plugin/composition/vm/toggle-cloak-macro.vm";

    private final VelocityHelperService velocityHelperService;

    public ToggleCloakMacro(LicenseChecker licenseChecker, VelocityHelperService velocityHelperService) {
        super(licenseChecker);
        this.velocityHelperService = velocityHelperService;
    }

    /**
     * Interprets the "toggleClose" parameter.
     */
    public static String createCloseValue(String toggleType, String toggleClose, ConversionContext conversionContext, LinkAssistant linkAssistant) throws MacroExecutionException {
        return createToggleValue(toggleType, toggleClose, DEFAULT_CLOSE_CLASS, conversionContext, linkAssistant);
    }

    /**
     * Dispatches on the icon type: null or default yields an empty span with the state's default
     * class, and custom yields the resolved link of the custom value. Text yields the value
     * HTML-encoded, none yields an empty string, and any other type fails. Every result passes
     * through CompositionUtil.escapeQuotes last. For example, a null type on the close side gives
     * a span with class cloakDefaultClose.
     */
    private static String createToggleValue(String toggleType, String customValue, String defaultCssClass, ConversionContext conversionContext, LinkAssistant linkAssistant)
            throws MacroExecutionException {
        String value;
        if (toggleType == null || TYPE_DEFAULT.equals(toggleType)) {
            value = getSpanTag(defaultCssClass);
        } else if (TYPE_CUSTOM.equals(toggleType)) {
            value = getCustomIconPath(customValue, conversionContext, linkAssistant);
        } else if (TYPE_TEXT.equals(toggleType)) {
            value = HtmlUtil.htmlEncode(customValue);
        } else if (TYPE_NONE.equals(toggleType)) {
            value = "";
        } else {
            throw new MacroExecutionException("Unsupported icon type: " + toggleType);
        }
        return CompositionUtil.escapeQuotes(value);
    }

    private static String getSpanTag(String cssClass) {
        return "<span class=\"" + HtmlUtil.htmlEncode(cssClass) + "\"/>";
    }

    /**
     * Interprets the "toggleOpen" parameter.
     */
    public static String createOpenValue(String toggleType, String toggleOpen, ConversionContext conversionContext, LinkAssistant linkAssistant) throws MacroExecutionException {
        return createToggleValue(toggleType, toggleOpen, DEFAULT_OPEN_CLASS, conversionContext, linkAssistant);
    }

    private static String getCustomIconPath(String customIcon, ConversionContext conversionContext, LinkAssistant linkAssistant) throws MacroExecutionException {
        // A custom type needs a non-blank icon, which is then resolved to a URL through
        // CompositionUtil.getLinkURL with the given LinkAssistant.
        if (customIcon == null || customIcon.trim().length() == 0) {
            throw new MacroExecutionException("Please specify the custom cloak icon");
        }
        return CompositionUtil.getLinkURL(customIcon, conversionContext, linkAssistant);
    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        CompositionSetup setup = CompositionSetup.getCurrentSetup();

        boolean isPrintMode = CompositionUtil.isPrintmode(conversionContext);

        // A blank id falls back to "@auto". CompositionUtil.getId then resolves that value, or the
        // given id, against the conversion context.
        String id = StringUtils.isNotBlank(params.get(PARAM_ID)) ? StringEscapeUtils.escapeHtml(params.get(PARAM_ID)) : "@auto";
        if (id == null) { throw new MacroExecutionException("Please provide the id of the content to switch."); }
        id = CompositionUtil.getId(conversionContext, id);

        String align = StringEscapeUtils.escapeHtml(params.get(PARAM_ALIGN));
        // A given exclusive value is true only when it reads true in any case. When it is blank,
        // the current setup decides, defaulting to false.
        boolean exclusive = StringUtils.isNotBlank(params.get(PARAM_EXCLUSIVE)) ? Boolean.valueOf(params.get(PARAM_EXCLUSIVE)) : setup
            .getBoolean("cloak.toggle.exclusive", false);

        Map<String, Object> context = MacroUtils.defaultVelocityContext();
        context.put("printToFile", isPrintMode);
        context.put("id", id);
        // The template gets cssClasses only when exclusive is set and styles only when align is
        // set. For example, align "right" becomes "float: right".
        if (exclusive) context.put("cssClasses", "cloakExclusive");
        if (align != null) context.put("styles", "float: " + align);
        return velocityHelperService.getRenderedTemplate(VELOCITY_TEMPLATE_RESOURCE, context);
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.NONE;
    }

    public Macro.OutputType getOutputType() {
        return Macro.OutputType.INLINE;
    }

}
