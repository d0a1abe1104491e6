/* Stand-in for the wiki server's API (not available here): work done in a transaction. */
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {
    T doInTransaction();
}
