/* Stand-in for the wiki server's API (not available here): HTTP methods an action permits. */
package com.atlassian.xwork;

public enum HttpMethod {
    GET, POST
}
