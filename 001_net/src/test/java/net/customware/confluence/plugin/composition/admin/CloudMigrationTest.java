/*
 * Wires the cloud migration chain (fetcher, deck/card storage-format migrator, task factory and
 * CloudMigratorImpl) over one shared CustomContentManager, SearchManager and BandanaManager, then
 * drives it through CloudMigratorAction. The first test reads the counts, starts the run, polls
 * until it ends, and checks that the deck page gained a tab-group version while the other page
 * kept its single version. The second test sets the started flag in Bandana first and expects the
 * run to be refused. Every test runs with an admin user on the thread-local, which tearDown
 * clears.
 */
package net.customware.confluence.plugin.composition.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.CustomContentManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.customware.confluence.plugin.composition.admin.impl.CloudContentMigrationTask;
import net.customware.confluence.plugin.composition.admin.impl.CloudContentMigrationTaskFactoryImpl;
import net.customware.confluence.plugin.composition.admin.impl.CloudMigrationItemsFetcherImpl;
import net.customware.confluence.plugin.composition.admin.impl.CloudMigratorImpl;
import net.customware.confluence.plugin.composition.admin.impl.DeckCardStorageFormatMigratorImpl;
import org.junit.After;
import org.junit.Test;

/** The admin action runs the migrator once, which rewrites deck/card content found by search and saves it as a new version. */
public class CloudMigrationTest {
    /**
     * A deck with two cards. TAB_GROUP is its expected migrated form: deck becomes tab-group, id
     * becomes deckId, card becomes tab and label becomes title, with the bodies kept.
     */
    private static final String DECK = "<ac:structured-macro ac:name=\"deck\"><ac:parameter ac:name=\"id\">d1</ac:parameter><ac:rich-text-body>"
            + "<ac:structured-macro ac:name=\"card\"><ac:parameter ac:name=\"label\">One</ac:parameter><ac:rich-text-body><p>1</p></ac:rich-text-body></ac:structured-macro>"
            + "<ac:structured-macro ac:name=\"card\"><ac:parameter ac:name=\"label\">Two</ac:parameter><ac:rich-text-body><p>2</p></ac:rich-text-body></ac:structured-macro>"
            + "</ac:rich-text-body></ac:structured-macro>";
    private static final String TAB_GROUP = "<ac:structured-macro ac:name=\"tab-group\"><ac:parameter ac:name=\"deckId\">d1</ac:parameter><ac:rich-text-body>"
            + "<ac:structured-macro ac:name=\"tab\"><ac:parameter ac:name=\"title\">One</ac:parameter><ac:rich-text-body><p>1</p></ac:rich-text-body></ac:structured-macro>"
            + "<ac:structured-macro ac:name=\"tab\"><ac:parameter ac:name=\"title\">Two</ac:parameter><ac:rich-text-body><p>2</p></ac:rich-text-body></ac:structured-macro>"
            + "</ac:rich-text-body></ac:structured-macro>";

    /**
     * Full name of the current user at each recorded save. Saves may happen on the migration's own
     * thread while the test thread polls, so the list must tolerate concurrent use.
     */
    private final List<String> savedBy = new CopyOnWriteArrayList<>();
    private final CustomContentManager contents = new CustomContentManager() {
        @Override
        public void saveContentEntity(ContentEntityObject content, ContentEntityObject originalVersion, DefaultSaveContext saveContext) {
            // Reads the user at save time, so savedBy shows whose identity the migration saved
            // under.
            savedBy.add(AuthenticatedUserThreadLocal.get().getFullName());
            super.saveContentEntity(content, originalVersion, saveContext);
        }
    };
    private final BandanaManager bandana = new BandanaManager();
    private final CloudMigrator migrator;
    private final CloudMigratorAction action = new CloudMigratorAction();

    public CloudMigrationTest() {
        // The fetcher and the migrator share this SearchManager, which is built on contents, so
        // pages saved by page() are what both of them find.
        SearchManager search = new SearchManager(contents);
        CloudMigrationItemsFetcher fetcher = new CloudMigrationItemsFetcherImpl(search);
        migrator = new CloudMigratorImpl(fetcher, search, new DeckCardStorageFormatMigratorImpl(new XhtmlContent()), bandana,
                new CloudContentMigrationTaskFactoryImpl(contents), new TransactionTemplate());
        action.setCompositionCloudMigrationItemsFetcher(fetcher);
        action.setCompositionCloudMigrator(migrator);
        ConfluenceUser admin = () -> "Admin";
        // Set for every test because saves read it; tearDown clears it so the user does not carry
        // over to later tests on this thread.
        AuthenticatedUserThreadLocal.set(admin);
    }

    @After
    public void tearDown() {
        AuthenticatedUserThreadLocal.set(null);
    }

    @Test
    public void deckPageBecomesNewTabGroupVersionAndOtherPageIsLeftAlone() throws Exception {
        Page deckPage = page(1, "<p>intro</p>" + DECK);
        // Has a tab macro but no deck, so it already counts as migrated and must not get a new
        // version.
        Page plainPage = page(2, "<p>plain</p><ac:structured-macro ac:name=\"tab\"></ac:structured-macro>");
        // Before the run, the deck page is the only unmigrated page and the plain page counts as
        // migrated.
        assertEquals("view", action.doViewMigration());
        assertEquals(1, action.getUnmigratedPagesCount());
        assertEquals(1, action.getMigratedPagesCount());

        assertEquals("success", action.doRunMigration());
        // Loops until a timestamp exists and the in-progress flag is clear, failing after ten
        // seconds. Checking the timestamp as well keeps the loop from ending before the
        // asynchronous run has started.
        for (long end = System.currentTimeMillis() + 10_000; migrator.getLastMigrationTimestamp() == 0 || migrator.isInProgress(); ) {
            assertTrue("migration did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        ContentEntityObject migrated = contents.getById(1);
        // The deck after the intro paragraph is replaced by its tab-group form, saved as version 2
        // with the migration comment.
        assertEquals("<p>intro</p>" + TAB_GROUP, migrated.getBodyAsString());
        assertEquals(2, migrated.getVersion());
        assertEquals(CloudContentMigrationTask.MIGRATED_COMMENT, migrated.getVersionComment());
        // The history keeps version 1 with the original deck body.
        assertEquals("<p>intro</p>" + DECK, contents.getVersionHistory(1).get(0).getBodyAsString());
        assertEquals(1, contents.getVersionHistory(1).get(0).getVersion());
        // Only the migration's save is expected, and it ran as Admin.
        assertEquals(List.of("Admin"), savedBy);
        assertEquals(1, contents.getById(2).getVersion());
        assertTrue(contents.getVersionHistory(2).isEmpty());
        // After the run the counts become 0 unmigrated and 2 migrated, and progress is reported as
        // finished.
        assertEquals(0, action.getUnmigratedPagesCount());
        assertEquals(2, action.getMigratedPagesCount());
        assertFalse(action.getMigrationProgressState());
        assertTrue(action.getLastMigrationTimestamp() > 0);
    }

    @Test
    public void runWhileInProgressIsRefused() {
        page(1, DECK);
        // Marks a migration as already started in the global Bandana context.
        bandana.setValue(new ConfluenceBandanaContext(), CloudMigratorImpl.COMPOSITION_MIGRATION_STARTED_KEY, "true");

        // A refused run returns the view result, leaves the body untouched and records no
        // timestamp.
        assertEquals("view", action.doRunMigration());
        assertEquals(DECK, contents.getById(1).getBodyAsString());
        assertEquals(0, action.getLastMigrationTimestamp());
    }

    /**
     * Saves a page with the given id and body through contents, which makes it visible to the
     * fetcher's and migrator's searches.
     */
    private Page page(long id, String body) {
        Page page = new Page();
        page.setId(id);
        page.setBodyAsString(body);
        contents.saveContentEntity(page, null);
        return page;
    }
}
