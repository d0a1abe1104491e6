/*
 * Decides whether Confluence storage-format XHTML is effectively empty, and unwraps it from lone
 * enclosing paragraphs, parsing with jsoup's XML parser throughout. isBlank treats macros, ac:
 * elements, tables, images, rules and non-empty lists as content, and only examines plain text
 * otherwise. stripParagraphWrapper calls isBlank to decide how far to descend. getXmlDocument
 * chains stripping, blank cleanup and XML parsing, and the top-level macro search runs on the
 * document it returns.
 */
package net.customware.confluence.plugin.composition.util;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class XhtmlUtils {
    private static final Pattern PATTERN_DEFAULT_EMPTY_CONTENT = Pattern.compile("<p><br.?/></p>");
    private static final Pattern EMPTY_SPACE = Pattern.compile("[\\u00A0&nbs]+");
    private static final String SCRIPT_TAG_NAME = "script";
    /**
     * Attribute that marks a macro element; both the macro presence test and the top-level macro
     * search key on it.
     */
    private static final String MACRO_NAME_ATTRIBUTE_IN_XML = "data-macro-name";

    private XhtmlUtils() {
    }

    public static String cleanOutputIfBlank(String xhtmlValue) {
        return isBlank(xhtmlValue) ? "" : xhtmlValue;
    }

    /**
     * Descends through a chain of single, non-blank <p> children and returns the inner markup of
     * the deepest one, so "<p>Hi <b>x</b></p>" yields "Hi <b>x</b>". A blank paragraph or one with
     * siblings stops the descent, and null is treated as empty.
     */
    public static String stripParagraphWrapper(String xhtmlValue) {
        String input = xhtmlValue == null ? "" : xhtmlValue;
        Document xmlDoc = Jsoup.parse(input, "", Parser.xmlParser());
        Element node = xmlDoc;
        Elements childNodes = xmlDoc.children();
        while (hasOnlyParagraphTag(childNodes)) {
            node = childNodes.get(0);
            childNodes = node.children();
        }
        // The XML parser reads script bodies as markup, so each script is swapped for the HTML
        // parser's version, which keeps its body as raw text. This relies on both parsers finding
        // the same scripts in the same order.
        Elements xmlScriptElements = xmlDoc.getElementsByTag(SCRIPT_TAG_NAME);
        if (!xmlScriptElements.isEmpty()) {
            Elements htmlScriptElements = Jsoup.parse(input).getElementsByTag(SCRIPT_TAG_NAME);
            for (int i = 0; i < xmlScriptElements.size(); i++) {
                Element xmlScriptElement = xmlScriptElements.get(i);
                Element htmlScriptElement = htmlScriptElements.get(i);
                xmlScriptElement.replaceWith(htmlScriptElement);
            }
        }
        return node.html();
    }

    public static boolean isBlank(String xhtmlString) {
        // Null is parsed as an empty document and so reports blank.
        final String input = xhtmlString == null ? "" : xhtmlString;
        final Document xmlDoc = Jsoup.parse(input, "", Parser.xmlParser());
        // Structure counts before any text is examined, so "<hr/>" or a macro without text is not
        // blank.
        if (hasConfluenceMacros(xmlDoc) || hasAtlassianContent(xmlDoc) || hasFormattingTags(xmlDoc)) {
            return false;
        } else {
            final String docString = xmlDoc.text();

            String cleanString = EMPTY_SPACE.matcher(docString).replaceAll("");
            cleanString = PATTERN_DEFAULT_EMPTY_CONTENT.matcher(cleanString).replaceAll("");

            return StringUtils.isBlank(cleanString);
        }
    }

    /**
     * True when some element with this macro name has no ancestor carrying any macro name, so a
     * match nested inside another macro of any name does not count.
     */
    public static boolean containsAtLeastOneTopLevelMacroOfProvidedName(final String bodyStorageFormat,
            final String macroName) {
        final Document bodyStorageFormatXml = getXmlDocument(bodyStorageFormat);
        final List<Element> selectedMacros = bodyStorageFormatXml
                .select("[" + MACRO_NAME_ATTRIBUTE_IN_XML + "=" + macroName + "]");
        return selectedMacros.stream().anyMatch(
                element -> element.parents().stream().noneMatch(parent -> parent.hasAttr(MACRO_NAME_ATTRIBUTE_IN_XML)));
    }

    @NotNull
    public static Document getXmlDocument(String templateBody) {
        final Document xmlDoc = Jsoup.parse(cleanOutputIfBlank(stripParagraphWrapper(templateBody)), "", Parser.xmlParser());
        xmlDoc.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        xmlDoc.outputSettings().prettyPrint(false);
        return xmlDoc;
    }

    /**
     * Only a single <p> with non-blank text qualifies, so an empty wrapper paragraph is kept
     * rather than unwrapped.
     */
    private static boolean hasOnlyParagraphTag(Elements nodeList) {
        return nodeList.size() == 1 && nodeList.get(0).tagName().equalsIgnoreCase("p")
                && !XhtmlUtils.isBlank(nodeList.get(0).text());
    }

    private static boolean hasAtlassianContent(Document document) {
        final Elements elements = document.getAllElements();
        for (Element element : elements) {
            if (element.tagName().startsWith("ac:")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFormattingTags(Document xmlDoc) {
        return hasTable(xmlDoc) || hasImageTag(xmlDoc) 
                           || hasHorizontalRule(xmlDoc) 
                           || hasLists(xmlDoc);
    }

    /**
     * Lists without child elements, such as an empty <ul/>, are not counted as formatting.
     */
    private static boolean hasLists(Document xmlDoc) {
        boolean hasOrderedLists = !xmlDoc.getElementsByTag("ol").isEmpty() &&
                                  xmlDoc.getElementsByTag("ol").stream().anyMatch(ol -> !ol.children().isEmpty());
        boolean hasUnorderedLists = !xmlDoc.getElementsByTag("ul").isEmpty() &&
                                     xmlDoc.getElementsByTag("ul").stream().anyMatch(ul -> !ul.children().isEmpty());
        return hasOrderedLists || hasUnorderedLists;
    }

    private static boolean hasTable(Document xmlDoc) {
        return !xmlDoc.getElementsByTag("table").isEmpty();
    }

    private static boolean hasImageTag(Document xmlDoc) {
        return !xmlDoc.getElementsByTag("img").isEmpty();
    }

    private static boolean hasHorizontalRule(Document xmlDoc){
        return !xmlDoc.getElementsByTag("hr").isEmpty();
    }

    private static boolean hasConfluenceMacros(Document xmlDoc) {
        return !xmlDoc.getElementsByAttribute(MACRO_NAME_ATTRIBUTE_IN_XML).isEmpty();
    }
}
