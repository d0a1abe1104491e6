/*
 * Renders its rich-text body as a floating block. It reads side, width, background, margin, border
 * and padding from the macro parameters, joins them into one inline CSS declaration string, and
 * passes that string with the body to a Velocity template. Every parameter value goes through
 * getParamValue, so blank values fall back to defaults and every non-null value is HTML-escaped.
 * The side must be left or right, or the macro fails before anything is rendered. The conversion's
 * output type tells the template whether it is printing to a PDF or Word file.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;

import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class FloatMacro extends LicensedConfluenceMacro
{
    private static final String PARAM_PADDING = "padding";
    private static final String PARAM_BORDER = "border";
    private static final String PARAM_MARGIN = "margin";
    private static final String PARAM_BACKGROUND = "background";
    private static final String PARAM_WIDTH = "width";
    public static final String PARAM_SIDE = "side";

    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    private static final String DEFAULT_BACKGROUND = "white";
    /** Default margin for the floating content */
    private static final String DEFAULT_MARGIN = "3px";
    /** Default padding for the floating content */
    private static final String DEFAULT_PADDING = "3px";

    private static final String VELOCITY_TEMPLATE_RESOURCE = "net/customware/confluence/plugin/composition/vm/float-macro.vm";
    private final VelocityHelperService velocityHelperService;


    public FloatMacro(LicenseChecker licenseChecker, VelocityHelperService velocityHelperService)
    {
        super(licenseChecker);
        this.velocityHelperService = velocityHelperService;
    }

    @Override
    protected String executeVerified( Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        // The named side parameter wins. If it is blank, the first unnamed parameter, keyed "0",
        // is tried, and only then the default right. For {"0":"Left"} side becomes "Left", which
        // passes the case-insensitive check below.
        String side = getParamValue(params, PARAM_SIDE, getParamValue(params, "0", RIGHT));
        if (!(RIGHT.equalsIgnoreCase(side) || LEFT.equalsIgnoreCase(side)))
        {
            throw new MacroExecutionException("Please specify which side the content will be floating on (left or right).");
        }
        // Width and border have no default, so they stay null when unset and getStyles leaves them
        // out of the style string.
        String width = getParamValue(params, PARAM_WIDTH, null);
        String background = getParamValue(params, PARAM_BACKGROUND, DEFAULT_BACKGROUND);
        String margin = getParamValue(params, PARAM_MARGIN, DEFAULT_MARGIN);
        String border = getParamValue(params, PARAM_BORDER, null);
        String padding = getParamValue(params, PARAM_PADDING, DEFAULT_PADDING);
        boolean printToFile = "pdf".equals(conversionContext.getOutputType())
                || "word".equals(conversionContext.getOutputType());
        String styles = getStyles(side, width, background, margin, border, padding);

        Map<String, Object> context = getDefaultVelocityContext();
        context.put("printToFile", printToFile);
        context.put("styles", styles);
        context.put("body", body);
        return velocityHelperService.getRenderedTemplate(VELOCITY_TEMPLATE_RESOURCE, context);
    }

    private String getParamValue(Map<String, String> params, String key, String defaultValue)
    {
        // A null or whitespace-only value counts as missing. commons-lang escapeHtml returns null
        // for null, so a null default stays null for the null checks in getStyles.
        return StringEscapeUtils.escapeHtml(StringUtils.isNotBlank(params.get(key)) ? params.get(key) : defaultValue);
    }

    /**
     * Joins the non-null values as CSS declarations in a fixed order, with side first. With side
     * "left", width "200px" and the defaults, this gives "float:left; width:200px;
     * background:white; margin:3px; padding:3px".
     */
    private String getStyles(String side, String width, String background, String margin, String border, String padding)
    {
        StringBuilder out = new StringBuilder();
        out.append("float:").append(side);
        if (width != null)
        {
            out.append("; width:").append(width);
        }
        if (background != null)
        {
            out.append("; background:").append(background);
        }
        if (border != null)
        {
            out.append("; border:").append(border);
        }
        if (margin != null)
        {
            out.append("; margin:").append(margin);
        }
        if (padding != null)
        {
            out.append("; padding:").append(padding);
        }
        return out.toString();
    }

    protected Map<String, Object> getDefaultVelocityContext()
    {
        return MacroUtils.defaultVelocityContext();
    }

    @Override
    public Macro.BodyType getBodyType()
    {
        return Macro.BodyType.RICH_TEXT;
    }

    public Macro.OutputType getOutputType()
    {
        return Macro.OutputType.BLOCK;
    }
}
