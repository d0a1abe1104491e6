package net.customware.license.atlassian.ao.bean;

import net.customware.license.atlassian.persist.LicenseRegistry;
import net.java.ao.Preload;

/**
 * Bean interface representing a stored License
 */
@Deprecated
@Preload({ "CONTENT", "REF_ID" })
public interface License extends LicenseRegistry {
}
