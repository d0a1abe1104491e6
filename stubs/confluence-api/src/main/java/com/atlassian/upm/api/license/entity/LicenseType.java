/* Stand-in for the wiki server's API (not available here): kind of a marketplace licence. */
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
    COMMERCIAL, EVALUATION
}
