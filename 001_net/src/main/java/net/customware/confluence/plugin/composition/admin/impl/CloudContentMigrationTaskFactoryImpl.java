/*
 * Spring component that creates a new CloudContentMigrationTask on each call and gives it the
 * injected CustomContentManager as the manager it saves content through.
 */
package net.customware.confluence.plugin.composition.admin.impl;

import com.atlassian.confluence.content.CustomContentManager;
import com.atlassian.confluence.content.render.xhtml.migration.BatchTask;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.ConfluenceUser;

import net.customware.confluence.plugin.composition.admin.CloudContentMigrationTaskFactory;
import net.customware.confluence.plugin.composition.admin.DeckCardStorageFormatMigrator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CloudContentMigrationTaskFactoryImpl implements CloudContentMigrationTaskFactory {
    /**
     * Injected once and shared by every task this factory creates.
     */
    private final CustomContentManager entityManager;

    @Autowired
    public CloudContentMigrationTaskFactoryImpl(final CustomContentManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public BatchTask<ContentEntityObject> create(DeckCardStorageFormatMigrator deckCardStorageFormatMigrator,
            ConfluenceUser confluenceUser) {
        // A fresh task per call, so each run carries its own migrator and user while reusing the
        // one shared manager.
        return new CloudContentMigrationTask(deckCardStorageFormatMigrator, entityManager, confluenceUser);
    }
}
