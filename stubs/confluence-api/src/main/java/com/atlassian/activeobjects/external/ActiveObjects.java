/* Stand-in for the wiki server's API (not available here): the plug-in's entity store. */
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {
    <T extends RawEntity<?>> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<?>> T[] find(Class<T> type, Query query);

    void delete(RawEntity<?>... entities);
}
