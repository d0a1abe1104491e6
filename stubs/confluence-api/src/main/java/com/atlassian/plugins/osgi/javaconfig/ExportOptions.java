/* Stand-in for the wiki server's API (not available here): the interface a bean is exported under. */
package com.atlassian.plugins.osgi.javaconfig;

public class ExportOptions {
    private final Class<?> type;

    private ExportOptions(Class<?> type) {
        this.type = type;
    }

    public static ExportOptions as(Class<?> type) {
        return new ExportOptions(type);
    }
}
