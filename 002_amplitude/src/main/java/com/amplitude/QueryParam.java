package com.amplitude;

public final class QueryParam {
    public final String first;
    public final String second;

    /**
     * Values are stored as given, without encoding or null checks.
     */
    public QueryParam(String str, String str2) {
        this.first = str;
        this.second = str2;
    }
}
