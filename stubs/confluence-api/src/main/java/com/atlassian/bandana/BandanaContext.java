/* Stand-in for the wiki server's API (not available here): scope of a Bandana setting. */
package com.atlassian.bandana;

public interface BandanaContext {
}
