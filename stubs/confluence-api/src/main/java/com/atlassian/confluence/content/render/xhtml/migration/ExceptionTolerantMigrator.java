/* Stand-in for the wiki server's API (not available here): rewrites storage format, collecting failures instead of throwing. */
package com.atlassian.confluence.content.render.xhtml.migration;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import java.util.List;

public interface ExceptionTolerantMigrator {
    MigrationResult migrate(String content, ConversionContext conversionContext);

    class MigrationResult {
        private final String content;
        private final boolean migrationPerformed;
        private final List<RuntimeException> exceptions;

        public MigrationResult(String content, boolean migrationPerformed, List<RuntimeException> exceptions) {
            this.content = content;
            this.migrationPerformed = migrationPerformed;
            this.exceptions = exceptions;
        }

        public String getContent() {
            return content;
        }

        public boolean isMigrationPerformed() {
            return migrationPerformed;
        }

        public List<RuntimeException> getExceptions() {
            return exceptions;
        }
    }
}
