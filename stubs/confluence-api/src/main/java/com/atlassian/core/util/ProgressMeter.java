/* Stand-in for the wiki server's API (not available here): progress sink of a long task. */
package com.atlassian.core.util;

public interface ProgressMeter {
}
