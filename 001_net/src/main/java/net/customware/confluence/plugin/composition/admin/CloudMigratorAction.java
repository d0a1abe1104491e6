/*
 * Admin web action that shows migration status and starts a migration run. A GET to
 * doViewMigration returns the view result. A POST to doRunMigration starts the migrator in the
 * background unless its progress flag is already set. The getters read counts from the items
 * fetcher and the progress state and timestamp from the migrator, so every call goes back to those
 * services and nothing is cached here.
 */
package net.customware.confluence.plugin.composition.admin;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CloudMigratorAction extends ConfluenceActionSupport {

    private static final Logger LOG = LoggerFactory.getLogger(CloudMigratorAction.class);

    private static final String ACTION_RESPONSE_SUCCESS = "success";
    private static final String ACTION_RESPONSE_VIEW = "view";
    private static final String ACTION_MIGRATION_START = "start";

    /**
     * Transient, so these injected services are not serialized with the action; the autowired
     * setters below fill them in.
     */
    private transient CloudMigrationItemsFetcher cloudMigrationItemsFetcher;
    private transient CloudMigrator cloudMigrator;

    @PermittedMethods({HttpMethod.GET})
    public String doViewMigration() {
        LOG.debug("{} visited pre-migration page", AuthenticatedUserThreadLocal.get().getFullName());
        return ACTION_RESPONSE_VIEW;
    }

    @PermittedMethods({HttpMethod.POST})
    public String doRunMigration() {
        // If a run is already marked in progress, no second run is started and the view result is
        // returned instead of success.
        if (getMigrationProgressState()) {
            return ACTION_RESPONSE_VIEW;
        }
        // Runs on the common fork-join pool so the request returns at once; start() records its
        // own progress flag and timestamp. The requesting user is carried to the pool thread,
        // where start() reads it, and cleared there afterwards.
        final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        CompletableFuture.runAsync(() -> {
            AuthenticatedUserThreadLocal.set(user);
            try {
                cloudMigrator.start();
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        });
        return ACTION_RESPONSE_SUCCESS;
    }

    public int getUnmigratedPagesCount() {
        return cloudMigrationItemsFetcher.fetchUnmigratedCount();
    }

    public String getMigrationPageURL() {
        // Puts the configured site base URL in front of the fixed admin path of this action.
        return GeneralUtil.getGlobalSettings().getBaseUrl() + "/admin/plugins/composition/comp-cloud-migrator.action";
    }

    public boolean isMigrationTriggered() {
        // True only when the current request has a parameter named start equal to the exact string
        // true; an absent or any other value gives false.
        return "true".equals(getCurrentRequest().getParameter(ACTION_MIGRATION_START));
    }

    public int getMigratedPagesCount() {
        return cloudMigrationItemsFetcher.fetchMigratedCount();
    }

    public boolean getMigrationProgressState() {
        return cloudMigrator.isInProgress();
    }

    public long getLastMigrationTimestamp() {
        return cloudMigrator.getLastMigrationTimestamp();
    }

    @Autowired
    public void setCompositionCloudMigrationItemsFetcher(
            CloudMigrationItemsFetcher compositionCloudMigrationItemsFetcher) {
        this.cloudMigrationItemsFetcher = compositionCloudMigrationItemsFetcher;
    }

    @Autowired
    public void setCompositionCloudMigrator(CloudMigrator cloudMigrator) {
        this.cloudMigrator = cloudMigrator;
    }
}
