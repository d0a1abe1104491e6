/*
 * Calls each composition macro's executeVerified directly, so the licence check that
 * LicenseGateTest covers plays no part. All macros render through one VelocityHelperService and
 * one DefaultVelocityContext. display is a plain conversion context, and output(type) builds one
 * with an output type such as pdf or word. Each test checks markup, escaping, defaults and the
 * parameters that make a macro throw MacroExecutionException.
 */
package net.customware.confluence.plugin.composition.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.renderer.RenderContext;
import java.util.Map;
import net.customware.confluence.plugin.composition.DefaultLinkAssistant;
import org.junit.Test;

/** Each macro's HTML behind the licence gate (executeVerified), rendered through its template. */
public class MacroRenderingTest {
    private final VelocityHelperService velocity = new VelocityHelperService();
    private final DefaultVelocityContext defaults = new DefaultVelocityContext();
    /**
     * The banner test sets a property on this context; JUnit creates a new instance per test
     * method, so the property does not reach other tests.
     */
    private final ConversionContext display = new DefaultConversionContext(new RenderContext());

    /**
     * Conversion context whose render context has the given output type.
     */
    private static ConversionContext output(String type) {
        RenderContext renderContext = new RenderContext();
        renderContext.setOutputType(type);
        return new DefaultConversionContext(renderContext);
    }

    @Test
    public void bannerRendersTrimmedEscapedParametersAndRejectsUnresolvableUrl() throws Exception {
        BannerMacro banner = new BannerMacro(null, defaults, new DefaultLinkAssistant(), velocity);
        // A mobile device type adds the composition-banner-mobile class.
        display.setProperty("output-device-type", "mobile");
        // The title is trimmed and escaped, so " Hi <b> " becomes "Hi &lt;b&gt;"; the
        // whitespace-only description is left out entirely.
        String html = banner.executeVerified(Map.of("title", " Hi <b> ", "actionUrl", "https://example.org/x",
                "actionTitle", "Go", "description", " "), null, display);
        assertTrue(html, html.contains("composition-banner composition-banner-mobile"));
        assertTrue(html, html.contains(">Hi &lt;b&gt;</h2>"));
        assertTrue(html, html.contains("href=\"https://example.org/x\">Go</a>"));
        assertFalse(html, html.contains("description"));
        // With only a blank title, the banner renders as an empty string.
        assertEquals("", banner.executeVerified(Map.of("title", " "), null, display));
        // The link assistant does not accept a script-scheme action URL, so the macro throws.
        assertThrows(MacroExecutionException.class,
                () -> banner.executeVerified(Map.of("actionUrl", "javascript:alert(1)"), null, display));
    }

    @Test
    public void showcaseRendersButtonAndRejectsUnresolvableLink() throws Exception {
        ShowcaseMacro showcase = new ShowcaseMacro(null, defaults, new DefaultLinkAssistant(), velocity);
        // A path given as button-link becomes the href, with the default button text View.
        String html = showcase.executeVerified(Map.of("title", "T", "image", "/img.png", "button-link", "/display/X"), null, display);
        assertTrue(html, html.contains("<h3 class=\"composition-showcase-title\">T</h3>"));
        assertTrue(html, html.contains("src=\"/img.png\""));
        assertTrue(html, html.contains("href=\"/display/X\">View</a>"));
        // No device type is set on display here, so there is no mobile class.
        assertFalse(html, html.contains("mobile"));
        // A bare page title cannot be resolved into a link, so the macro throws.
        assertThrows(MacroExecutionException.class,
                () -> showcase.executeVerified(Map.of("button-link", "Some Page"), null, display));
    }

    @Test
    public void cardAndTabRenderTheirBeanAndBody() throws Exception {
        CardAndTabMacroSetUp setUp = new CardAndTabMacroSetUp(defaults);
        // "A & B" is escaped in the attributes and the heading. The id is the Java hashCode of the
        // escaped label, "TRUE" is written lower-case, and the unclosed "<p>one" comes out closed.
        String card = new CardMacro(null, setUp, velocity).executeVerified(
                Map.of("label", "A & B", "default", "TRUE", "effectType", "fade", "class", "x"), "<p>one", output("pdf"));
        assertTrue(card, card.contains("class=\"deck-card x\" id=\"" + "A &amp; B".hashCode() + "\" data-label=\"A &amp; B\""));
        assertTrue(card, card.contains("data-default=\"true\"") && card.contains("data-effect-type=\"fade\""));
        assertTrue(card, card.contains("<h3 class=\"deck-card-label\">A &amp; B</h3>") && card.contains("<p>one</p>"));

        // A tab writes title to data-label and label to the title attribute, and has no heading
        // and no default attribute.
        String tab = new TabMacro(null, setUp, velocity).executeVerified(Map.of("title", "First", "label", "tip"), "x", display);
        assertTrue(tab, tab.contains("data-label=\"First\" title=\"tip\""));
        assertFalse(tab, tab.contains("data-default") || tab.contains("<h3"));
        // With no title the id is empty and an error message is rendered inside the tab.
        String untitled = new TabMacro(null, setUp, velocity).executeVerified(Map.of(), "x", display);
        assertTrue(untitled, untitled.contains("id=\"\"") && untitled.contains("aui-message error"));
    }

    @Test
    public void tabGroupListsTheTabsOfItsBody() throws Exception {
        TabMacro tab = new TabMacro(null, new CardAndTabMacroSetUp(defaults), velocity);
        // A tab nested in Two's body; the group must list only its direct tabs.
        String nested = tab.executeVerified(Map.of("title", "Inner"), "i", display);
        // One is the default, so it gets the selected class; having no id, it links to
        // "One".hashCode(). Two links to its own id, t2.
        String body = tab.executeVerified(Map.of("title", "One", "default", "true"), "1", display)
                + tab.executeVerified(Map.of("title", "Two", "id", "t2"), nested, display);
        String html = new TabGroupMacro(null, velocity, new DeckAndTabGroupMacroSetUp(defaults))
                .executeVerified(Map.of("deckId", "d1", "cardLabelsLocation", "left", "width", "50%"), body, display);
        // deckId forms the id composition-deck-d1, the location is upper-cased, and width becomes
        // a style with overflow auto.
        assertTrue(html, html.contains("id=\"composition-deck-d1\" data-tab-location=\"LEFT\" style=\"width: 50%; overflow: auto; \""));
        assertTrue(html, html.contains("<li class=\"selected\"><a href=\"#" + "One".hashCode() + "\">One</a></li>"));
        assertTrue(html, html.contains("<li><a href=\"#t2\">Two</a></li>"));
        assertFalse(html, html.contains(">Inner</a>"));
        // The body is included in the output unchanged.
        assertTrue(html, html.contains(body));
        // cardLabelsLocation must be a known location; "middle" throws.
        assertThrows(MacroExecutionException.class, () -> new TabGroupMacro(null, velocity, new DeckAndTabGroupMacroSetUp(defaults))
                .executeVerified(Map.of("cardLabelsLocation", "middle"), body, display));
    }

    @Test
    public void floatBuildsItsStylesAndRejectsOtherSides() throws Exception {
        FloatMacro floatMacro = new FloatMacro(null, velocity);
        // Parameter "0" supplies the side. The given width and border replace their defaults,
        // while background, margin and padding keep white, 3px and 3px.
        assertEquals("<div class=\"composition-float\" style=\"float:left; width:200px; background:white; border:1px solid; margin:3px; padding:3px\"><p>x</p></div>\n",
                floatMacro.executeVerified(Map.of("0", "left", "width", "200px", "border", "1px solid"), "<p>x</p>", display));
        // With no side it floats right, and word output uses a table instead of a div.
        assertTrue(floatMacro.executeVerified(Map.of(), "x", output("word")).startsWith("<table class=\"composition-float\" style=\"float:right;"));
        // A side other than left or right throws.
        assertThrows(MacroExecutionException.class, () -> floatMacro.executeVerified(Map.of("side", "middle"), "x", display));
    }

    @Test
    public void showCardLinksToTheCardAndRequiresDeckAndCard() throws Exception {
        ShowCardMacro showCard = new ShowCardMacro(null);
        // "@next" calls nextCard and anchors to composition-deck-d1.
        assertEquals("<a href='#composition-deck-d1' onclick=\"jQuery.composition.deck.nextCard('d1');\">next</a>",
                showCard.executeVerified(Map.of("deck", "d1", "card", "@next"), "next", display));
        // scrollTo "false" makes the href "#". The quote in c'2 becomes a backslash followed by
        // the &#39; entity inside the gotoCard call.
        assertEquals("<a href='#' onclick=\"jQuery.composition.deck.gotoCard('d1','c\\&#39;2');\">go</a>",
                showCard.executeVerified(Map.of("deck", "d1", "card", "c'2", "scrollTo", "false"), "go", display));
        // A missing deck or a blank card throws.
        assertThrows(MacroExecutionException.class, () -> showCard.executeVerified(Map.of("card", "c"), "x", display));
        assertThrows(MacroExecutionException.class, () -> showCard.executeVerified(Map.of("deck", "d", "card", " "), "x", display));
    }

    @Test
    public void toggleCloakRendersItsSwitchOnScreenOnly() throws Exception {
        ToggleCloakMacro toggle = new ToggleCloakMacro(null, velocity);
        // exclusive adds the cloakExclusive class and align adds a float style. With no id the
        // cloak id is content_0_1; with id x it is content_0_x.
        assertEquals("<span class=\"toggle-cloak cloakExclusive\" data-cloak-id=\"content_0_1\" style=\"float: right\"></span>",
                toggle.executeVerified(Map.of("align", "right", "exclusive", "true"), null, display));
        assertEquals("<span class=\"toggle-cloak\" data-cloak-id=\"content_0_x\"></span>",
                toggle.executeVerified(Map.of("id", "x"), null, display));
        // PDF output renders nothing, because the switch only works on screen.
        assertEquals("", toggle.executeVerified(Map.of(), null, output("pdf")));
    }
}
