/*
 * Runs CompositionMacroIndexer on one storage-format body holding banner, float and showcase
 * macros. For pages, blog posts and comments, extractText and extractFields must give the banner's
 * title and description and the showcase's title, each followed by a space, with the float left
 * out. Drafts and attachments give null text, drafts give no fields, and a page with no body gives
 * empty text and no fields.
 */
package net.customware.confluence.plugin.composition.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import java.util.List;
import org.junit.Test;

/** Banner and showcase titles and descriptions of pages, blog posts and comments reach the search index. */
public class CompositionMacroIndexerTest {
    /**
     * Only banner and showcase parameters are indexed; the float's title "Skipped" must not
     * appear.
     */
    private static final String BODY = "<p>x</p><ac:structured-macro ac:name=\"banner\"><ac:parameter ac:name=\"title\">Welcome</ac:parameter>"
            + "<ac:parameter ac:name=\"description\">Start here</ac:parameter></ac:structured-macro>"
            + "<ac:structured-macro ac:name=\"float\"><ac:parameter ac:name=\"title\">Skipped</ac:parameter></ac:structured-macro>"
            + "<ac:structured-macro ac:name=\"showcase\"><ac:parameter ac:name=\"title\">Gallery</ac:parameter></ac:structured-macro>";

    private final CompositionMacroIndexer indexer = new CompositionMacroIndexer();

    {
        // Instance initializer, so each test's indexer has XhtmlContent set before use.
        indexer.setXhtmlContent(new XhtmlContent());
    }

    @Test
    public void macroTextOfPagesBlogPostsAndCommentsIsExtracted() {
        for (ContentEntityObject content : List.of(new Page(), new BlogPost(), new Comment())) {
            content.setId(42);
            content.setBodyAsString(BODY);

            assertEquals("Welcome Start here Gallery ", indexer.extractText(content).toString());
            FieldDescriptor field = indexer.extractFields(content).iterator().next();
            // The single field is named after the content id, 42, and holds the same text
            // extractText returns.
            assertEquals("42", field.getName());
            assertEquals("Welcome Start here Gallery ", field.getValue());
        }
    }

    @Test
    public void otherContentGivesNothing() {
        Draft draft = new Draft();
        draft.setBodyAsString(BODY);
        assertNull(indexer.extractText(draft));
        assertTrue(indexer.extractFields(draft).isEmpty());
        assertNull(indexer.extractText(new Attachment("/a", new byte[0])));

        Page unreadable = new Page();
        // A page with no body gives empty text rather than null, and no field.
        assertEquals("", indexer.extractText(unreadable).toString());
        assertTrue(indexer.extractFields(unreadable).isEmpty());
    }
}
