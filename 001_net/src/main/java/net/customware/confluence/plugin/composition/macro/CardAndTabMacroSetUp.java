/*
 * Builds the Velocity context shared by the card and tab macros. It reads the parameters, fills a
 * Card bean, and returns the default context holding the card (under "tab" or "card"), its body
 * and a print-mode flag. The macro name "tab" selects tab handling, and cards and tabs swap which
 * parameter becomes the label and which becomes the title. A missing id falls back to a hash of
 * the label, and a missing label appends an error message to the body.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;
import java.util.Objects;

import net.customware.confluence.plugin.composition.CompositionUtil;
import net.customware.confluence.plugin.composition.bean.Card;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.owasp.encoder.Encode;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class has shared code from Card and Tab macro
 */
public class CardAndTabMacroSetUp {
    /**
     * Used when no effectDuration is given, so the template can tell "unset" from any value the
     * user supplied.
     */
    private static final double DEFAULT_EFFECT_DURATION = -1.0;
    private static final int DEFAULT_NEXT_AFTER = 0;
    private final DefaultVelocityContext defaultVelocityContext;

    @Autowired
    public CardAndTabMacroSetUp(DefaultVelocityContext defaultVelocityContext) {
        this.defaultVelocityContext = defaultVelocityContext;
    }

    /**
     * For a tab, the title parameter becomes the card's label and the label parameter its title;
     * for a card it is the reverse. A tab titled "A & B" is escaped to "A &amp; B" by
     * generateCardAttribute, then unescaped and re-encoded, so it stays "A &amp; B" rather than "A
     * &amp;amp; B".
     */
    public Map<String, Object> processVelocityContext(Map<String, String> params, String body, ConversionContext conversionContext, String macroName) {
        boolean isTabMacro = "tab".equals(macroName);
        String title = isTabMacro ? generateCardAttribute(params, CardMacro.Parameter.TITLE) :
                StringUtils.defaultIfBlank(params.get(CardMacro.Parameter.TITLE.toCanonicalName()), "");
        String label = isTabMacro ? StringUtils.defaultIfBlank(params.get(CardMacro.Parameter.LABEL.toCanonicalName()), "") :
                generateCardAttribute(params, CardMacro.Parameter.LABEL);
        // Read from the parameter named "default"; only a case-insensitive "true" selects the
        // card.
        boolean isSelected = StringUtils.isNotBlank(params.get(CardMacro.Parameter.IS_SELECTED.toCanonicalName())) &&
                Boolean.parseBoolean(params.get(CardMacro.Parameter.IS_SELECTED.toCanonicalName()));
        // A non-numeric effectDuration or nextAfter throws NumberFormatException out of this
        // method.
        double effectDuration = StringUtils.isNotBlank(params.get(CardMacro.Parameter.EFFECT_DURATION.toCanonicalName())) ?
                Double.parseDouble(params.get(CardMacro.Parameter.EFFECT_DURATION.toCanonicalName())) : DEFAULT_EFFECT_DURATION;
        int nextAfter = StringUtils.isNotBlank(params.get(CardMacro.Parameter.NEXT_AFTER.toCanonicalName())) ?
                Integer.parseInt(params.get(CardMacro.Parameter.NEXT_AFTER.toCanonicalName())) : DEFAULT_NEXT_AFTER;

        Card card = new Card();

        // The body must not be null. Jsoup parses the fragment and keeps only the inner HTML of
        // the document body.
        card.setBody(Jsoup.parse(Objects.requireNonNull(body)).body().html());
        card.setLabel(escapeTextSafely(isTabMacro ? title : label));
        card.setTitle(escapeTextSafely(isTabMacro ? label : title));
        // Must follow setLabel because idFromLabel reads the escaped label. The fallback is
        // evaluated even when an id parameter is given, so an empty label still appends the error
        // message.
        card.setId(generateCardAttribute(params, CardMacro.Parameter.ID, idFromLabel(card)));
        card.setCssClass(generateCardAttribute(params, CardMacro.Parameter.CSS_CLASS));
        card.setSelected(isSelected);
        card.setAccessKey(generateCardAttribute(params, CardMacro.Parameter.ACCESS_KEY));
        card.setStyle(generateCardAttribute(params, CardMacro.Parameter.STYLE));
        card.setEffectType(generateCardAttribute(params, CardMacro.Parameter.EFFECT_TYPE));
        card.setEffectDuration(effectDuration);
        card.setNextAfter(nextAfter);

       Map<String, Object> context = defaultVelocityContext.getDefaultVelocityContext();
       context.put(isTabMacro ? "tab" : "card", card);
       context.put("body", card.getBody());
       context.put("printmode", CompositionUtil.isPrintmode(conversionContext));

       return context;
    }

    /**
     * Blank values fall back to defaultValue, and a null default stays null after escaping. An
     * effect type matching a canonical name exactly is normalised to it; any other value is kept
     * as given. The result is always HTML-escaped.
     */
    private String generateCardAttribute(Map<String, String> params, CardMacro.Parameter parameter, String defaultValue) {
        String paramValue = StringUtils.defaultIfBlank(params.get(parameter.toCanonicalName()), defaultValue);
        if (parameter == CardMacro.Parameter.EFFECT_TYPE) {
            CardMacro.EffectType effectType = CardMacro.EffectType.fromCanonicalName(paramValue);
            if (effectType != null) {
                paramValue = effectType.toCanonicalName();
            }
        }

        return StringEscapeUtils.escapeHtml4(paramValue);
    }

    private String generateCardAttribute(Map<String, String> params, CardMacro.Parameter parameter) {
        return generateCardAttribute(params, parameter, null);
    }

    /**
     * An empty label appends an error message to the body and gives an empty id. A label "Intro"
     * gives the decimal String hash of "Intro", which can be negative.
     */
    private String idFromLabel(Card card) {
        if (StringUtils.isEmpty(card.getLabel())) {
            card.setBody(CompositionUtil.appendMessage(card.getBody(),
                    "Error while rendering this Card/Tab. Make sure Card/Tab has a title.",
                    CompositionUtil.AuiMessageType.ERROR));
            return "";
        }

        return Integer.toString(card.getLabel().hashCode());
    }

    /**
     * Unescaping before encoding keeps text that is already escaped from being escaped twice. For
     * example, "&amp;" still renders as "&". Null becomes an empty string.
     */
    private String escapeTextSafely(String text) {
        return Encode.forHtml(StringEscapeUtils.unescapeHtml4(StringUtils.defaultIfEmpty(text, "")));
    }
}
