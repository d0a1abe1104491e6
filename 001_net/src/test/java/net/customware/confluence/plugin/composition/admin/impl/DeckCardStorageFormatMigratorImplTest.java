package net.customware.confluence.plugin.composition.admin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.migration.ExceptionTolerantMigrator.MigrationResult;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.renderer.RenderContext;
import org.junit.Test;

/** P16: the cloud migration rewrites deck into tab-group and card into tab in stored content. */
public class DeckCardStorageFormatMigratorImplTest {
    private final DeckCardStorageFormatMigratorImpl migrator = new DeckCardStorageFormatMigratorImpl(new XhtmlContent());

    @Test
    public void deckAndCardBecomeTabGroupAndTab() {
        String page = "<p>intro</p><ac:structured-macro ac:name=\"deck\">"
                + "<ac:parameter ac:name=\"id\">d1</ac:parameter><ac:parameter ac:name=\"tabLocation\">left</ac:parameter>"
                + "<ac:rich-text-body><ac:structured-macro ac:name=\"card\">"
                + "<ac:parameter ac:name=\"label\">First</ac:parameter><ac:parameter ac:name=\"title\">Hint</ac:parameter>"
                + "<ac:rich-text-body><p>one</p></ac:rich-text-body></ac:structured-macro>"
                + "</ac:rich-text-body></ac:structured-macro>";

        MigrationResult result = migrator.migrate(page, new DefaultConversionContext(new RenderContext()));

        assertTrue(result.isMigrationPerformed());
        assertTrue(result.getExceptions().isEmpty());
        assertEquals("<p>intro</p><ac:structured-macro ac:name=\"tab-group\">"
                + "<ac:parameter ac:name=\"deckId\">d1</ac:parameter><ac:parameter ac:name=\"cardLabelsLocation\">left</ac:parameter>"
                + "<ac:rich-text-body><ac:structured-macro ac:name=\"tab\">"
                + "<ac:parameter ac:name=\"title\">First</ac:parameter><ac:parameter ac:name=\"label\">Hint</ac:parameter>"
                + "<ac:rich-text-body><p>one</p></ac:rich-text-body></ac:structured-macro>"
                + "</ac:rich-text-body></ac:structured-macro>", result.getContent());
    }

    @Test
    public void contentWithoutDeckOrCardIsLeftAlone() {
        String page = "<p>x</p><ac:structured-macro ac:name=\"tab\"><ac:parameter ac:name=\"title\">T</ac:parameter></ac:structured-macro>";

        MigrationResult result = migrator.migrate(page, new DefaultConversionContext(new RenderContext()));

        assertFalse(result.isMigrationPerformed());
        assertEquals(page, result.getContent());
    }
}
