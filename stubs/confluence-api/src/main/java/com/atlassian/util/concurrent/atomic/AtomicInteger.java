/* Stand-in for the wiki server's API (not available here): Atlassian's AtomicInteger (same behaviour as the JDK's). */
package com.atlassian.util.concurrent.atomic;

public class AtomicInteger extends java.util.concurrent.atomic.AtomicInteger {
}
