package net.customware.license.atlassian;

import com.atlassian.license.License;

/**
 * Provides any context that an exemption may need in order to determine if the
 * current user/plugin is exempt from the license or not.
 */
public interface LicenseContext {

    /**
     * May return null when no license is registered.
     */
    License getLicense();
}
