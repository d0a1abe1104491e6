/*
 * Renders the card macro, taking a rich-text body and producing block output through the card.vm
 * template. Building the context is left to CardAndTabMacroSetUp. It also defines the Parameter
 * and EffectType enums that the setup class uses to map parameter names and normalise effect
 * values.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;

import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

public class CardMacro extends LicensedConfluenceMacro {
    public static final String TEMPLATE_CARD = "net/customware/confluence/plugin/composition/vm/card.vm";
    private final CardAndTabMacroSetUp cardAndTabMacroSetUp;
    private final VelocityHelperService velocityHelperService;

    public static final String MACRO_NAME = "card";

    public static final String PARAM_TITLE = "title";

    public CardMacro(LicenseChecker licenseChecker, CardAndTabMacroSetUp cardAndTabMacroSetUp, VelocityHelperService velocityHelperService) {
        super(licenseChecker);
        this.cardAndTabMacroSetUp = cardAndTabMacroSetUp;
        this.velocityHelperService = velocityHelperService;
    }

    /**
     * Maps each setting to its macro parameter key. IS_SELECTED is read from "default" and
     * CSS_CLASS from "class".
     */
    public enum Parameter {
        ID("id"),
        LABEL("label"),
        CSS_CLASS("class"),
        STYLE("style"),
        EFFECT_TYPE("effectType"),
        EFFECT_DURATION("effectDuration"),
        IS_SELECTED("default"),
        ACCESS_KEY("accessKey"),
        NEXT_AFTER("nextAfter"),
        TITLE("title");

        private final String canonicalName;

        Parameter(String name) {
            this.canonicalName = name;
        }

        public String toCanonicalName() {
            return canonicalName;
        }
    }

    /**
     * Effect values that the setup class recognises and normalises to their canonical spelling.
     */
    public enum EffectType {
        DEFAULT("default"),
        FADE("fade"),
        SLIDE("slide"),
        HORIZONTAL("horizontal");

        private final String canonicalName;

        EffectType(String name) {
            this.canonicalName = name;
        }

        public String toCanonicalName() {
            return canonicalName;
        }

        /**
         * Matches exactly and case-sensitively, and returns null for an unknown or null name.
         * "Fade" gives null, so the setup class keeps the raw value.
         */
        public static EffectType fromCanonicalName(String canonicalName) {
            for (EffectType effectType : EffectType.values()) {
                if (effectType.toCanonicalName().equals(canonicalName)) {
                    return effectType;
                }
            }
            return null;
        }
    }

    @Override
    protected String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // Passing "" rather than "tab" makes the setup class take the card branch, so the title
        // and label parameters are not swapped.
        return velocityHelperService.getRenderedTemplate(TEMPLATE_CARD, cardAndTabMacroSetUp.processVelocityContext(params,body,conversionContext, ""));
    }

    @Override
    public Macro.BodyType getBodyType() {
        return Macro.BodyType.RICH_TEXT;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.BLOCK;
    }
}
