/* Stand-in for the wiki server's API (not available here): format of a content body. */
package com.atlassian.confluence.core;

/**
 * Only XHTML here; the real enum also has RAW and WIKI.
 */
public enum BodyType {
    XHTML
}
