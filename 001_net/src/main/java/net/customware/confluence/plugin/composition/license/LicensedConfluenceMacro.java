/*
 * Puts a licence check in front of macro rendering. Because execute is final, every subclass goes
 * through isVerified before its executeVerified runs.
 */
package net.customware.confluence.plugin.composition.license;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import java.util.Map;

/**
 * A macro that renders only under a valid licence: without one it renders the checker's licence
 * error message instead.
 */
public abstract class LicensedConfluenceMacro implements Macro {
    private final LicenseChecker licenseChecker;

    protected LicensedConfluenceMacro(LicenseChecker licenseChecker) {
        this.licenseChecker = licenseChecker;
    }

    @Override
    public final String execute(Map<String, String> params, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // The check runs on every render, and an invalid licence returns the error text as the
        // macro output instead of throwing.
        if (!licenseChecker.isVerified()) {
            return licenseChecker.getLicenseErrorMessage();
        }
        return executeVerified(params, body, conversionContext);
    }

    protected abstract String executeVerified(Map<String, String> params, String body, ConversionContext conversionContext)
            throws MacroExecutionException;
}
