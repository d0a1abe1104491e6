/*
 * Static helpers that decide licensing from two sources in order: the marketplace licence first,
 * then the TrueLicense manager's verify. isLicenseVerified records a DualLicenseException on every
 * call, empty on success, so getException reports the latest outcome from any caller. The
 * isEvaluation methods follow the same order but record nothing. getStoredBytes loads the
 * certificate store from the class path.
 */
package net.customware.license.confluence;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import net.customware.license.support.simple.SimpleLicenseContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plug-in is licensed by either of two licences: a valid marketplace licence (through the host's
 * {@link PluginLicenseManager}) or a valid licence of its own (through TrueLicense). The outcome of
 * the last check is kept for the error message ({@link #getException()}).
 */
public final class DualLicenseHelper {
    private static final Logger LOG = LoggerFactory.getLogger(DualLicenseHelper.class);

    /** The public certificate store that licences are verified against; it is not part of this repository. */
    private static final String PUBLIC_STORE = "public-certs.store";

    /**
     * Declared volatile so a result written by one thread's check is seen by getException on any
     * thread; it starts as an empty exception and is never null.
     */
    private static volatile DualLicenseException lastException = new DualLicenseException(null, null);

    private DualLicenseHelper() {
    }

    public static boolean isLicenseVerified(PluginLicenseManager pluginLicenseManager, LicenseManager licenseManager) {
        LicenseError atlassianError = null;
        // A marketplace licence without an error returns at once, and the own licence is not
        // checked. One with an error keeps that error for the report and falls through to the own
        // licence.
        Option<PluginLicense> atlassianLicense = pluginLicenseManager.getLicense();
        if (atlassianLicense.isDefined()) {
            Option<LicenseError> error = atlassianLicense.get().getError();
            if (!error.isDefined()) {
                lastException = new DualLicenseException(null, null);
                return true;
            }
            atlassianError = error.get();
        }
        try {
            licenseManager.verify();
            lastException = new DualLicenseException(null, null);
            return true;
        } catch (Exception e) {
            lastException = new DualLicenseException(atlassianError, e);
            return false;
        }
    }

    public static boolean isSRLicenseVerified(LicenseManager licenseManager) {
        try {
            // Also false when verify returns null content; unlike isLicenseVerified, it leaves
            // lastException unchanged.
            return licenseManager.verify() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEvaluation(PluginLicenseManager pluginLicenseManager, LicenseManager licenseManager) {
        Option<PluginLicense> atlassianLicense = pluginLicenseManager.getLicense();
        // An installed marketplace licence that has an error is passed over here, so the own
        // licence decides, as in isLicenseVerified.
        if (atlassianLicense.isDefined() && !atlassianLicense.get().getError().isDefined()) {
            return atlassianLicense.get().isEvaluation();
        }
        return isEvaluation(licenseManager);
    }

    public static boolean isEvaluation(LicenseManager licenseManager) {
        try {
            LicenseContent content = licenseManager.verify();
            // Only SimpleLicenseContent carries the evaluation flag; other content, and any
            // failure to verify, count as not an evaluation.
            return content instanceof SimpleLicenseContent && ((SimpleLicenseContent) content).isEvaluation();
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs which licence the plug-in runs on, so that administrators see where to configure it. */
    public static void displayAtlassianLicenseConf(PluginAccessor pluginAccessor, PluginLicenseManager pluginLicenseManager,
                                                   LicenseManager licenseManager, String pluginKey) {
        // "installed" here means only that a licence is present, with or without an error, whereas
        // isLicenseVerified also requires it to have no error.
        boolean atlassianLicensed = pluginLicenseManager.getLicense().isDefined();
        LOG.info("{}: marketplace licence {}, own licence {}", pluginKey,
                atlassianLicensed ? "installed" : "not installed",
                isSRLicenseVerified(licenseManager) ? "valid" : "not valid");
    }

    /** The bytes of the public certificate store, or none when it is not on the class path. */
    public static byte[] getStoredBytes() {
        // The name has no leading "/", so it resolves relative to this class's package. A missing
        // resource or a read error gives an empty array, never null.
        try (InputStream in = DualLicenseHelper.class.getResourceAsStream(PUBLIC_STORE)) {
            if (in == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static DualLicenseException getException() {
        return lastException;
    }

    /** Why the last check failed: the marketplace licence's error (null if none) and the own licence's failure. */
    public static class DualLicenseException extends Exception {
        private final LicenseError atlassianLicenseError;

        DualLicenseException(LicenseError atlassianLicenseError, Exception cause) {
            // The message is the own licence failure's message, or null for the success value,
            // which has no cause.
            super(cause == null ? null : cause.getMessage(), cause);
            this.atlassianLicenseError = atlassianLicenseError;
        }

        public LicenseError getAtlassianLicenseError() {
            return atlassianLicenseError;
        }
    }
}
