/* Stand-in for the wiki server's API (not available here): a text field of the search index. */
package com.atlassian.confluence.plugins.index.api;

public class StringFieldDescriptor extends FieldDescriptor {
    public StringFieldDescriptor(String name, String value, Store store) {
        super(name, value, store);
    }
}
