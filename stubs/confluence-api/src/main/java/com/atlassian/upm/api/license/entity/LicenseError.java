/* Stand-in for the wiki server's API (not available here): why a marketplace licence is not valid. */
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED, TYPE_MISMATCH, USER_MISMATCH, EDITION_MISMATCH, VERSION_MISMATCH
}
