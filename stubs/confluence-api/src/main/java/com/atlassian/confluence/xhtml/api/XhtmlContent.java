/* Stand-in for the wiki server's API (not available here): reads and rewrites the macros (ac:structured-macro with ac:parameter children) of a storage-format body. */
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class XhtmlContent {
    private static final String MACRO = "ac:structured-macro";
    private static final String PARAMETER = "ac:parameter";
    private static final String NAME = "ac:name";

    /**
     * The conversion context is ignored in this stub, while the real service uses it during
     * conversion.
     */
    public void handleMacroDefinitions(String storageFormat, ConversionContext context, MacroDefinitionHandler handler)
            throws XhtmlException {
        for (Element macro : parse(storageFormat).getElementsByTag(MACRO)) {
            handler.handle(read(macro));
        }
    }

    public String updateMacroDefinitions(String storageFormat, ConversionContext context, MacroDefinitionUpdater updater)
            throws XhtmlException {
        Document doc = parse(storageFormat);
        for (Element macro : doc.getElementsByTag(MACRO)) {
            MacroDefinition updated = updater.update(read(macro));
            macro.attr(NAME, updated.getName());
            for (Element child : macro.children()) {
                if (PARAMETER.equals(child.tagName())) {
                    child.remove();
                }
            }
            Element first = macro.children().first();
            for (Map.Entry<String, String> p : updated.getParameters().entrySet()) {
                if (p.getValue() == null) {
                    continue;
                }
                Element param = new Element(PARAMETER).attr(NAME, p.getKey()).text(p.getValue());
                if (first != null) {
                    first.before(param);
                } else {
                    macro.appendChild(param);
                }
            }
        }
        return doc.html();
    }

    private static Document parse(String storageFormat) throws XhtmlException {
        if (storageFormat == null) {
            throw new XhtmlException("No storage format to read", null);
        }
        Document doc = Jsoup.parse(storageFormat, "", Parser.xmlParser());
        doc.outputSettings().prettyPrint(false);
        return doc;
    }

    private static MacroDefinition read(Element macro) {
        MacroDefinition definition = new MacroDefinition();
        definition.setName(macro.attr(NAME));
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Object> typed = new LinkedHashMap<>();
        for (Element p : macro.children()) {
            if (PARAMETER.equals(p.tagName())) {
                params.put(p.attr(NAME), p.text());
                // Typed parameters hold only the plain text here, whereas the real service gives
                // typed values for rich parameters.
                typed.put(p.attr(NAME), p.text());
            }
        }
        definition.setParameters(params);
        definition.setTypedParameters(typed);
        return definition;
    }
}
