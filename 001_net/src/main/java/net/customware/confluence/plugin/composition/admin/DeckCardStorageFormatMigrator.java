/*
 * Names an ExceptionTolerantMigrator type for injection, adding no members of its own.
 */
package net.customware.confluence.plugin.composition.admin;

import com.atlassian.confluence.content.render.xhtml.migration.ExceptionTolerantMigrator;

public interface DeckCardStorageFormatMigrator extends ExceptionTolerantMigrator {
}
