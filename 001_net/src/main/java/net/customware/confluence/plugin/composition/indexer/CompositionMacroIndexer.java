/*
 * Feeds the search index with the text of banner and showcase macros. For a page, blog post or
 * comment, both extract methods parse the stored body and collect each banner or showcase macro
 * through getCompositionMacros. They then join every macro's title and description with spaces.
 * extractText returns that text as a builder, while extractFields wraps it in one stored string
 * field keyed by the content id. Other objects and content types yield null or an empty list, and
 * a parse failure is logged and leaves the result empty. The XhtmlContent service must be injected
 * through setXhtmlContent before any extraction runs.
 */
package net.customware.confluence.plugin.composition.indexer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.plugins.index.api.StringFieldDescriptor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionHandler;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CompositionMacroIndexer implements Extractor2 {

    private static final Logger log = LoggerFactory.getLogger(CompositionMacroIndexer.class);

    private static final String BANNER_MACRO = "banner";
    private static final String SHOWCASE_MACRO = "showcase";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    /**
     * Compared ignoring case against the content's type string; content of any other type is
     * skipped.
     */
    private static final List<String> CONTENT_TYPES_TO_CHECK = Arrays.asList("page", "blogpost", "comment");

    private XhtmlContent xhtmlContent;

    /**
     * Extracts the titles and descriptions of banner and showcase macros
     * found in the searchable content as plain text.
     */
    @Override
    public StringBuilder extractText(Object searchable) {
        if (!(searchable instanceof ContentEntityObject)) {
            return null;
        }

        final StringBuilder resultBuilder = new StringBuilder();
        ContentEntityObject contentEntityObject = (ContentEntityObject) searchable;
        // Built before the type check, so it is created even for content that is then skipped.
        ConversionContext conversionContext = new DefaultConversionContext(contentEntityObject.toPageContext());

        if (!shouldCheckContent(contentEntityObject.getType())) {
            // Returns null here, unlike the empty builder returned when no macro is found or
            // parsing fails.
            return null;
        }

        try {
            List<MacroDefinition> macros = getCompositionMacros(contentEntityObject.getBodyAsString(), conversionContext);
            if (!macros.isEmpty()) {
                List<String> values = new ArrayList<>();
                for (MacroDefinition macroDefinition : macros) {
                    // Adds two entries per macro, title then description; a missing parameter is
                    // added as null, which StringUtils.join writes as an empty string. Example: a
                    // banner titled "News" with no description and a showcase with "Team"/"Staff"
                    // join to "News  Team Staff".
                    values.add(macroDefinition.getParameter(TITLE));
                    values.add(macroDefinition.getParameter(DESCRIPTION));
                }

                String value = StringUtils.join(values, " ");
                resultBuilder.append(value);
            }
        } catch (XhtmlException e) {
            log.error(e.getMessage());
        }

        return resultBuilder;
    }

    /**
     * Returns a stored field, named after the content id, that holds the titles
     * and descriptions of banner and showcase macros found in the searchable content.
     */
    @Override
    public Collection<FieldDescriptor> extractFields(Object searchable) {
        if (!(searchable instanceof ContentEntityObject)) {
            return Collections.emptyList();
        }

        final List<FieldDescriptor> fields = new ArrayList<>();

        ContentEntityObject contentEntityObject = (ContentEntityObject) searchable;
        ConversionContext conversionContext = new DefaultConversionContext(contentEntityObject.toPageContext());

        if (!shouldCheckContent(contentEntityObject.getType())) {
            return Collections.emptyList();
        }

        try {

            List<MacroDefinition> macros = getCompositionMacros(contentEntityObject.getBodyAsString(), conversionContext);
            if (!macros.isEmpty()) {

                List<String> values = new ArrayList<>();
                for (MacroDefinition macroDefinition : macros) {
                    values.add(macroDefinition.getParameter(TITLE));
                    values.add(macroDefinition.getParameter(DESCRIPTION));
                }

                String value = StringUtils.join(values, " ");
                // The field name is the content id itself, so each content object gets its own
                // field; the field is added only when at least one macro was found.
                fields.add(new StringFieldDescriptor(contentEntityObject.getIdAsString(), value, FieldDescriptor.Store.YES));
            }
        } catch (XhtmlException e) {
            log.error(e.getMessage());
        }

        // Returns a read-only view, which is empty when the type is skipped, no macro exists or
        // parsing failed.
        return Collections.unmodifiableList(fields);
    }

    /**
     * Walks every macro definition in the body through the XhtmlContent service and keeps, in the
     * order the handler receives them, those named exactly banner or showcase; names are matched
     * case-sensitively.
     */
    protected List<MacroDefinition> getCompositionMacros(String bodyContent, ConversionContext conversionContext)
            throws XhtmlException {

        final List<MacroDefinition> definitions = new ArrayList<>();
        MacroDefinitionHandler handler = macroDefinition -> {
            if (BANNER_MACRO.equals(macroDefinition.getName()) || SHOWCASE_MACRO.equals(macroDefinition.getName())) {
                definitions.add(macroDefinition);
            }
        };

        xhtmlContent.handleMacroDefinitions(bodyContent, conversionContext, handler);
        return definitions;
    }

    private boolean shouldCheckContent(String contentType) {
        return CONTENT_TYPES_TO_CHECK.stream().anyMatch(contentType::equalsIgnoreCase);
    }

    @Autowired
    public void setXhtmlContent(XhtmlContent xhtmlContent) {
        this.xhtmlContent = xhtmlContent;
    }
}
