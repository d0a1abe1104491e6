/*
 * Batch task that passes one content item's body through the DeckCardStorageFormatMigrator and
 * saves a new version when the migrator reports a change. apply runs on batch worker threads, so
 * it first sets the acting user on that thread. It then clones the content before editing it and
 * hands both copies to doMigrateContent. That method adjusts the date, the comment and the draft
 * version before saving.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.migration.BatchTask;
import com.atlassian.confluence.content.render.xhtml.migration.ExceptionTolerantMigrator;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;

import net.customware.confluence.plugin.composition.admin.DeckCardStorageFormatMigrator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudContentMigrationTask implements BatchTask<ContentEntityObject> {
    /**
     * Version comment set before every save of a migrated item.
     */
    public static final String MIGRATED_COMMENT =
            "Composition Cloud Migrator: Convert Deck and Card macros into Tab and Tab Group macros";

    private static final Logger LOG =
            LoggerFactory.getLogger(CloudContentMigrationTask.class);

    private final DeckCardStorageFormatMigrator deckCardStorageFormatMigrator;
    private final ContentEntityManager entityManager;
    private final ConfluenceUser confluenceUser;

    public CloudContentMigrationTask(DeckCardStorageFormatMigrator deckCardStorageFormatMigrator,
            ContentEntityManager entityManager,
            ConfluenceUser confluenceUser) {
        this.deckCardStorageFormatMigrator = deckCardStorageFormatMigrator;
        this.entityManager = entityManager;
        this.confluenceUser = confluenceUser;
    }

    @Override
    public boolean apply(ContentEntityObject content, int index, int batchSize) {
        // Sets the acting user on whichever worker thread runs this item; the same user is used
        // for every item this task handles.
        AuthenticatedUserThreadLocal.set(confluenceUser);

        // The clone is taken before the body changes, so doMigrateContent still has the unmodified
        // copy. It serves both as the previous version passed to the save and as the source of the
        // old modification date.
        final ContentEntityObject originalVersion = (ContentEntityObject) content.clone();

        final ConversionContext conversionContext = new DefaultConversionContext(content.toPageContext());
        final ExceptionTolerantMigrator.MigrationResult migrationResult =
                deckCardStorageFormatMigrator.migrate(content.getBodyAsString(), conversionContext);

        // When the migrator makes no change, nothing is saved and false is returned, so untouched
        // items get no new version.
        if (migrationResult.isMigrationPerformed()) {
            content.setBodyAsString(migrationResult.getContent());
            return doMigrateContent(content, originalVersion, index);
        }
        return false;
    }

    /**
     * Save content to the database
     * Note: This method can be used to update both Page and Draft
     *
     * @param newEntity      The page with updated content
     * @param originalEntity The original, unmodified page
     * @param index          page index from the batch processing
     * @return whether saving was successful
     */
    private boolean doMigrateContent(final ContentEntityObject newEntity, final ContentEntityObject originalEntity,
            int index) {
        try {
            Date originalLastModificationDate = originalEntity.getLastModificationDate();
            // The new version is dated one second after the original, so 10:00:00.000 becomes
            // 10:00:01.000; with no original date the date is left as it is.
            if (originalLastModificationDate != null) {
                newEntity.setLastModificationDate(new Date(originalLastModificationDate.getTime() + 1000L));
            }

            newEntity.setVersionComment(MIGRATED_COMMENT);

            // Drafts also get their page version raised by one, for example from 3 to 4; other
            // types keep theirs.
            if (newEntity instanceof Draft) {
                final Draft draft = (Draft) newEntity;
                draft.setPageVersion(draft.getPageVersion() + 1);
            }

            final DefaultSaveContext context = new DefaultSaveContext(true, true, true);

            // pages and blog posts are saved together with their original version
            if (newEntity instanceof Page
                    || newEntity instanceof BlogPost) {
                entityManager.saveContentEntity(newEntity, originalEntity, context);
                LOG.debug("Index {} - Migrated page with ID {} - title {}", index, originalEntity.getId(),
                        originalEntity.getTitle());
            } else {
                // Any other type, such as a draft or a comment, is saved without passing the
                // original version.
                entityManager.saveContentEntity(newEntity, context);
            }

            return true;
        } catch (Exception e) {
            // Any failure during the save is logged with the item's ID and title and reported as
            // false, so the exception does not reach the caller.
            LOG.error("Unable to save new page version for page with ID {} - title {}",
                    originalEntity.getId(),
                    originalEntity.getTitle());
        }

        return false;
    }
}
