/*
 * Turns a deck or tab group macro's parameters and already rendered body into a template context.
 * processVelocity fills a Deck from the parameters and scans the body's HTML for top-level card
 * elements. It then adds the deck, the body and the print mode to a fresh default context. Only
 * the macro name decides which parameter names are read; every other parameter reads the same for
 * both macros.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.customware.confluence.plugin.composition.CompositionUtil;
import net.customware.confluence.plugin.composition.bean.Card;
import net.customware.confluence.plugin.composition.bean.Deck;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.owasp.encoder.Encode;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the template context of a deck or tab group: a {@link Deck} bean from the parameters
 * (a tab group names its id "deckId" and its label side "cardLabelsLocation", as the cloud
 * migration writes them), its cards (the card and tab elements that card.vm and tab.vm rendered into
 * the body, nested decks left out), the rendered body and the print mode.
 */
public class DeckAndTabGroupMacroSetUp {
    private final DefaultVelocityContext defaultVelocityContext;

    @Autowired
    public DeckAndTabGroupMacroSetUp(DefaultVelocityContext defaultVelocityContext) {
        this.defaultVelocityContext = defaultVelocityContext;
    }

    public Map<String, Object> processVelocity(Map<String, String> params, String body, ConversionContext conversionContext,
                                               String macroName) {
        // Any other name, including null, takes the deck parameter names "id" and "tabLocation".
        boolean isTabGroup = TabGroupMacro.MACRO_NAME.equals(macroName);
        Deck deck = new Deck();
        deck.setId(escape(params.get(isTabGroup ? TabGroupMacro.PARAM_DECK_ID : "id")));
        deck.setCssClass(escape(params.get("class")));
        // parseBoolean treats an absent value, or any value other than "true", as false, so
        // startHidden, loopCards and history default to off.
        deck.setStartHidden(Boolean.parseBoolean(params.get("startHidden")));
        deck.setEffectType(escape(params.get("effectType")));
        // A blank effectDuration gives -1 and a blank nextAfter gives 0; a non-numeric value
        // throws NumberFormatException out of processVelocity.
        deck.setEffectDuration(parseDouble(params.get("effectDuration"), -1.0));
        deck.setNextAfter(parseDouble(params.get("nextAfter"), 0));
        deck.setLoopCards(Boolean.parseBoolean(params.get("loopCards")));
        deck.setWidth(escape(params.get("width")));
        deck.setHeight(escape(params.get("height")));
        deck.setHistory(Boolean.parseBoolean(params.get("history")));
        String location = params.get(isTabGroup ? TabGroupMacro.PARAM_CARD_LABELS_LOCATION : "tabLocation");
        // A blank or absent value gives TOP. Otherwise the trimmed value is upper-cased and must
        // match a constant, so " top " gives TOP and an unknown value throws
        // IllegalArgumentException. Locale.ROOT keeps the result independent of the server locale;
        // under a Turkish locale, "i" would become a dotted capital.
        deck.setTabLocation(StringUtils.isBlank(location) ? Deck.TabLocation.TOP
                : Deck.TabLocation.valueOf(location.trim().toUpperCase(Locale.ROOT)));
        deck.setCards(cardsFromBody(body));

        Map<String, Object> context = defaultVelocityContext.getDefaultVelocityContext();
        context.put("deck", deck);
        // The rendered body goes in unchanged; the cards list only repeats data read from it.
        context.put("body", body);
        context.put("printmode", CompositionUtil.isPrintmode(conversionContext));
        return context;
    }

    private static List<Card> cardsFromBody(String body) {
        List<Card> cards = new ArrayList<>();
        // defaultString turns a null body into "", so a missing body gives an empty card list
        // instead of an exception from Jsoup.
        for (Element element : Jsoup.parse(StringUtils.defaultString(body)).body().select("div.deck-card")) {
            // parents() holds every ancestor, so a card nested at any depth inside another card is
            // skipped; only its outer card is listed.
            if (element.parents().hasClass("deck-card")) {
                continue;
            }
            Card card = new Card();
            // id, label and title are HTML-encoded and stay empty strings when missing, since
            // jsoup returns "" for an absent attribute. The access key goes through escape instead
            // and becomes null when blank.
            card.setId(Encode.forHtml(element.id()));
            card.setLabel(Encode.forHtml(element.attr("data-label")));
            card.setTitle(Encode.forHtml(element.attr("title")));
            card.setAccessKey(escape(element.attr("data-accesskey")));
            card.setSelected(element.hasAttr("data-default"));
            cards.add(card);
        }
        return cards;
    }

    private static String escape(String value) {
        // Blank input, including null and whitespace only, gives null; other input is trimmed and
        // then HTML4-escaped, so " a<b " becomes "a&lt;b".
        return StringUtils.isBlank(value) ? null : StringEscapeUtils.escapeHtml4(value.trim());
    }

    private static double parseDouble(String value, double defaultValue) {
        return StringUtils.isBlank(value) ? defaultValue : Double.parseDouble(value.trim());
    }
}
