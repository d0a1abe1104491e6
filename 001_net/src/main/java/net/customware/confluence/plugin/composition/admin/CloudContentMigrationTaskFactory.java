/*
 * Builds the batch task that converts each content item, binding the given storage-format migrator
 * and the user the task acts as.
 */
package net.customware.confluence.plugin.composition.admin;

import com.atlassian.confluence.content.render.xhtml.migration.BatchTask;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.ConfluenceUser;

public interface CloudContentMigrationTaskFactory {
    BatchTask<ContentEntityObject> create(DeckCardStorageFormatMigrator deckCardStorageFormatMigrator,
            ConfluenceUser confluenceUser);
}
