/*
 * Declares the licence queries the plug-in uses for status checks and analytics, and holds one
 * shared licence parameter object. The subject, key alias and public password strings are computed
 * once when the interface is initialised. The init hook of CONFLUENCE_LICENSE_PARAM then copies
 * them into the parameter object, together with a user-count restriction and the stored bytes from
 * DualLicenseHelper.
 */
package net.customware.confluence.plugin.composition.license;

import de.schlichtherle.util.ObfuscatedString;

import java.util.Map;

import net.customware.license.atlassian.restriction.UserCountRestriction;
import net.customware.license.confluence.ConfluenceLicenseParam;
import net.customware.license.confluence.DualLicenseHelper;

public interface LicenseChecker
{
    static final String SUBJECT = new ObfuscatedString(new long[] { -2560626026637589722L, 8112131968843543582L, 70298113289730413L, -8821503303673935055L, 536477774146271421L, -3502274102910376496L, 4131016436402857409L }).toString();

    static final String KEY_ALIAS = new ObfuscatedString(new long[] { -6660182486603939083L, 8734878537988202431L, -4085134175257351731L }).toString();

    static final String PUBLIC_PASSWORD = new ObfuscatedString(new long[] { 8172447569146774088L, -8901385876723513765L, 2591876117509284644L }).toString();

    boolean isVerified();

    boolean isEvaluation();

    Map<String, Object> getLicenseInfoForAnalytics();

    Map<String, Object> getAddonAvailabilityForAnalytics();

    String getLicenseErrorMessage();

    static final ConfluenceLicenseParam CONFLUENCE_LICENSE_PARAM = new ConfluenceLicenseParam()
    {

        @Override
        protected void init()
        {
            setSubject(SUBJECT);
            setKeyAlias(KEY_ALIAS);
            setPublicPassword(PUBLIC_PASSWORD);
            addRestriction(new UserCountRestriction());
            setStoreBytes(DualLicenseHelper.getStoredBytes());
        }
    };

}
