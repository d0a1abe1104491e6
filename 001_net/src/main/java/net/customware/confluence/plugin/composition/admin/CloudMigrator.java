/*
 * Declares starting a migration and reading its timestamp and progress state.
 */
package net.customware.confluence.plugin.composition.admin;

public interface CloudMigrator {

    void start();

    long getLastMigrationTimestamp();

    boolean isInProgress();
}
