/*
 * Renders its body as a link whose click handler moves a card deck on the page. The deck and card
 * parameters are both required and select a jQuery.composition.deck navigation call. The href can
 * point at the deck's anchor so the browser scrolls to it. The reserved card names @next, @prev,
 * @first and @last map to relative moves, and any other card name is passed to gotoCard.
 */
package net.customware.confluence.plugin.composition.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

import net.customware.confluence.plugin.composition.license.LicenseChecker;
import net.customware.confluence.plugin.composition.license.LicensedConfluenceMacro;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ShowCardMacro extends LicensedConfluenceMacro
{

    private static final String FIRST_CARD = "@first";
    private static final String LAST_CARD = "@last";
    private static final String NEXT_CARD = "@next";
    private static final String PREV_CARD = "@prev";

    private static final String DECK_PARAM = "deck";
    private static final String CARD_PARAM = "card";
    private static final String SCROLL_TO_PARAM = "scrollTo";

    @Autowired
    public ShowCardMacro( LicenseChecker licenseChecker )
    {
        super(licenseChecker);
    }

    @Override
    protected String executeVerified( Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException
    {
        String deck = StringEscapeUtils.escapeHtml(params.get(DECK_PARAM));
        // escapeHtml keeps a missing parameter as null, so both an absent and a blank deck id end
        // in this error; the card check below works the same way.
        if (deck == null || deck.trim().length() == 0)
        {
            throw new MacroExecutionException("Please specify the deck id to show a card from.");
        }
        String card = StringEscapeUtils.escapeHtml(params.get(CARD_PARAM));
        if (card == null || card.trim().length() == 0)
        {
            throw new MacroExecutionException("Please specify the card to show.");
        }
        // Scrolling is on unless scrollTo is given. A given value turns it on only when it reads
        // true in any case, so "no" or "1" turns it off.
        boolean scrollTo = StringUtils.isNotBlank(params.get(SCROLL_TO_PARAM))
            ? Boolean.parseBoolean(params.get(SCROLL_TO_PARAM))
            : true;
        // deck and card are placed in single-quoted JavaScript strings and attributes
        String jsDeck = StringEscapeUtils.escapeJavaScript(deck).replace("'", "&#39;");
        String jsCard = StringEscapeUtils.escapeJavaScript(card).replace("'", "&#39;");
        StringBuilder cmd = new StringBuilder();

        if (NEXT_CARD.equals(card))
        {
            cmd.append("jQuery.composition.deck.nextCard('").append(jsDeck).append("')");
        }
        else if (PREV_CARD.equals(card))
        {
            cmd.append("jQuery.composition.deck.previousCard('").append(jsDeck).append("')");
        }
        else if (FIRST_CARD.equals(card))
        {
            cmd.append("jQuery.composition.deck.firstCard('").append(jsDeck).append("')");
        }
        else if (LAST_CARD.equals(card))
        {
            cmd.append("jQuery.composition.deck.lastCard('").append(jsDeck).append("')");
        }
        else
        {
            // For deck "d1" and card "Intro" the full command becomes
            // jQuery.composition.deck.gotoCard('d1','Intro');
            cmd.append("jQuery.composition.deck.gotoCard('").append(jsDeck).append("','").append(jsCard).append("')");
        }
        cmd.append(";");
        StringBuilder out = new StringBuilder();
        out.append("<a href='#");
        // With scrolling off the href stays a bare "#". With it on, the link targets the deck's
        // anchor, for example "#composition-deck-d1".
        if (scrollTo)
        {
            out.append("composition-deck-" + deck.replace("'", "&#39;"));
        }
        out.append("' onclick=\"").append(cmd).append("\">");
        // The body is inserted as given, without further escaping.
        out.append(body);
        out.append("</a>");
        return out.toString();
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
