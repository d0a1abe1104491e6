/* Stand-in for the wiki server's API (not available here): runs work in a transaction (no database here: the work runs directly). */
package com.atlassian.sal.api.transaction;

public class TransactionTemplate {
    public <T> T execute(TransactionCallback<T> callback) {
        // The callback runs with no transaction in this stub, unlike the real template.
        return callback.doInTransaction();
    }
}
