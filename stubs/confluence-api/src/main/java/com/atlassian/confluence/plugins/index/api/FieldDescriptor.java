/* Stand-in for the wiki server's API (not available here): one field of the search index. */
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
    private final String name;
    private final String value;
    private final Store store;

    public FieldDescriptor(String name, String value, Store store) {
        this.name = name;
        this.value = value;
        this.store = store;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only YES here; the real enum also has NO.
     */
    public enum Store {
        YES
    }
}
