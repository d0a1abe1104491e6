/*
 * Exempts a license context while the current time is before the license's creation time plus a
 * fixed number of trial days.
 */
package net.customware.license.atlassian.exemption;

import com.atlassian.license.License;

import java.util.Calendar;

public class TrialPeriodExemption extends AbstractLicenseExemption {

    private int trialDays;

    public TrialPeriodExemption(int trialDays) {
        this.trialDays = trialDays;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public Calendar getTrialExpiry(Object context) {
        License license = getLicense(context);
        if (license != null) {
            Calendar date = Calendar.getInstance();
            date.setTime(license.getDateCreated());
            // For example, a license created on day 10 of the year with 30 trial days expires at
            // the same clock time on day 40; adding to DAY_OF_YEAR rolls over into the next year.
            date.add(Calendar.DAY_OF_YEAR, trialDays);
            return date;
        }

        return null;
    }

    @Override
    public boolean isExempt(Object context) {
        Calendar trialExpiry = getTrialExpiry(context);
        if (trialExpiry != null) {
            Calendar now = Calendar.getInstance();
            // The comparison is strict, so at the exact expiry instant the context is no longer
            // exempt.
            return now.before(trialExpiry);
        }

        return false;
    }
}
