/*
 * Runs one migration of all unmigrated content and keeps its state in Bandana. start sets the
 * in-progress flag and stores the start time. It then fetches the unmigrated items and hands them,
 * together with a task built by the factory, to a CustomWorkSourceBatchRunner with four threads
 * and the transaction template. The flag is cleared in a finally block, so it is reset even when
 * the run fails. isInProgress and getLastMigrationTimestamp only read the stored values.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.migration.BatchTask;
import com.atlassian.confluence.content.render.xhtml.migration.BatchableWorkSource;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import java.util.List;
import java.util.concurrent.ExecutionException;

import net.customware.confluence.plugin.composition.admin.CloudContentMigrationTaskFactory;
import net.customware.confluence.plugin.composition.admin.CloudMigrationItemsFetcher;
import net.customware.confluence.plugin.composition.admin.CloudMigrator;
import net.customware.confluence.plugin.composition.admin.DeckCardStorageFormatMigrator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CloudMigratorImpl implements CloudMigrator {

    /**
     * Stored as the string true or false and read back by isInProgress.
     */
    public static final String COMPOSITION_MIGRATION_STARTED_KEY =
            "net.customware.confluence.plugin.composition-cloud-migration-started";

    /**
     * Stored as a long holding the milliseconds value from System.currentTimeMillis.
     */
    public static final String COMPOSITION_LAST_MIGRATION_TIMESTAMP =
            "net.customware.confluence.plugin.composition-cloud-last-migration-timestamp";

    private static final Logger LOG = LoggerFactory.getLogger(CloudMigratorImpl.class);

    private final BandanaContext bandanaContext;
    private final BandanaManager bandanaManager;
    private final CloudContentMigrationTaskFactory cloudContentMigrationTaskFactory;
    private final CloudMigrationItemsFetcher cloudMigrationItemsFetcher;
    private final DeckCardStorageFormatMigrator deckCardStorageFormatMigrator;
    private final SearchManager searchManager;

    private static final String THREAD_NAME = "composition-macro-migrator";
    /**
     * Size passed to the work source for grouping search results; NUM_THREADS sets the runner's
     * thread count.
     */
    private static final int BATCH_SIZE = 100;
    private static final int NUM_THREADS = 4;

    private final TransactionTemplate transactionTemplate;

    @Autowired
    public CloudMigratorImpl(final CloudMigrationItemsFetcher cloudMigrationItemsFetcher,
            final SearchManager searchManager,
            final DeckCardStorageFormatMigrator deckCardStorageFormatMigrator,
            final BandanaManager bandanaManager,
            final CloudContentMigrationTaskFactory cloudContentMigrationTaskFactory,
            TransactionTemplate transactionTemplate) {

        this.cloudMigrationItemsFetcher = cloudMigrationItemsFetcher;
        this.searchManager = searchManager;
        this.deckCardStorageFormatMigrator = deckCardStorageFormatMigrator;
        this.bandanaManager = bandanaManager;
        this.cloudContentMigrationTaskFactory = cloudContentMigrationTaskFactory;
        this.transactionTemplate = transactionTemplate;
        // Created once with no arguments, so every read and write in this class uses the same
        // context.
        this.bandanaContext = new ConfluenceBandanaContext();
    }

    @Override
    public void start() {
        // The flag is set before any work, so the action sees a run in progress and refuses to
        // start another while the fetch and the batches run.
        setMigrationStarted(true);
        // Records when the run started, not when it finished, and is stored even if the run later
        // fails.
        recordLastMigration(System.currentTimeMillis());

        try {
            final List<SearchResult> unmigratedContents = cloudMigrationItemsFetcher.fetchUnmigrated();
            final BatchableWorkSource<ContentEntityObject> workSource =
                    new ExSearchResultsBatchWorkSource(
                            this.searchManager,
                            unmigratedContents,
                            BATCH_SIZE);

            // The user is read from the calling thread and bound into the task, which sets it on
            // each worker thread; when start is called from the action, this is the requesting
            // user.
            final BatchTask<ContentEntityObject> batchTask = cloudContentMigrationTaskFactory.create(
                    deckCardStorageFormatMigrator,
                    AuthenticatedUserThreadLocal.get());

            final CustomWorkSourceBatchRunner<ContentEntityObject> batchRunner =
                    new CustomWorkSourceBatchRunner<>(
                            THREAD_NAME,
                            NUM_THREADS,
                            transactionTemplate);

            // Each exception returned by run is logged separately.
            for (Exception failure : batchRunner.run(workSource, batchTask)) {
                LOG.error("Migration for Composition Cloud failed for an item", failure);
            }
            LOG.debug("update tasks done for {} number of contents", unmigratedContents.size());
        } catch (InterruptedException e) {
            LOG.error("Migration for Composition Cloud interrupted", e);
            // Restores the interrupt status that catching InterruptedException cleared, so code
            // further up the thread can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.error("Migration for Composition Cloud has execution error", e);
        } catch (Exception e) {
            LOG.error("Migration for Composition Cloud encountered an error", e);
        } finally {
            // Runs on success and on every caught failure, so the progress flag does not stay true
            // once start returns.
            setMigrationStarted(false);
        }
    }

    @Override
    public long getLastMigrationTimestamp() {
        // When nothing is stored, String.valueOf yields the text null, which fails to parse and
        // gives 0; a stored 12345 returns 12345.
        String storedTimestamp =
                String.valueOf(bandanaManager.getValue(bandanaContext, COMPOSITION_LAST_MIGRATION_TIMESTAMP));

        try {
            return Long.parseLong(storedTimestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean isInProgress() {
        String storedState =
                String.valueOf(bandanaManager.getValue(bandanaContext, COMPOSITION_MIGRATION_STARTED_KEY));

        // A missing value becomes the text null, which parseBoolean reads as false; only a stored
        // true, in any letter case, gives true.
        return Boolean.parseBoolean(storedState);
    }

    private void recordLastMigration(long timestamp) {
        bandanaManager.setValue(bandanaContext, COMPOSITION_LAST_MIGRATION_TIMESTAMP, timestamp);
    }

    private void setMigrationStarted(boolean state) {
        bandanaManager.setValue(bandanaContext, COMPOSITION_MIGRATION_STARTED_KEY, Boolean.toString(state));
    }
}
