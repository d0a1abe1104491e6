/*
 * Immutable name and value pair, stored in first and second.
 */
package com.amplitude;

public final class QueryParam {
    public final String first;
    public final String second;

    public QueryParam(String name, String value) {
        this.first = name;
        this.second = value;
    }
}
