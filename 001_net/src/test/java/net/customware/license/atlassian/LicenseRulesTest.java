/*
 * Tests two restrictions and two exemptions against fake host licences made by host. Each
 * restriction test sets a limit in a SimpleLicenseContent and expects check to return normally
 * within that limit. It then uses assertRefused to expect a SimpleRestrictionException whose
 * message names the mismatch. Exemptions are queried directly through isExempt, with no licence
 * content involved.
 */
package net.customware.license.atlassian;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.license.License;
import com.atlassian.license.LicenseType;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import net.customware.license.atlassian.exemption.LicenseTypeExemption;
import net.customware.license.atlassian.exemption.TrialPeriodExemption;
import net.customware.license.atlassian.restriction.LicenseTypeRestriction;
import net.customware.license.atlassian.restriction.UserCountRestriction;
import net.customware.license.support.simple.SimpleLicenseContent;
import net.customware.license.support.simple.SimpleRestriction;
import net.customware.license.support.simple.SimpleRestrictionException;
import org.junit.Test;

/** The licence rules: restrictions a licence carries and exemptions from the host's licence. */
public class LicenseRulesTest {
    /**
     * The tests also build new LicenseType objects with these names and expect them to match these
     * constants, so matching is expected by name, not by object identity.
     */
    private static final LicenseType COMMERCIAL = new LicenseType("Commercial");
    private static final LicenseType EVALUATION = new LicenseType("Evaluation");

    @Test
    public void userCountRestrictionRefusesHostWithMoreUsers() throws Exception {
        SimpleLicenseContent content = new SimpleLicenseContent();
        // The limit of 10 is inclusive: a host with 10 users passes and a host with 11 is refused.
        UserCountRestriction.setMaxUserCount(content, 10);
        SimpleRestriction rule = new UserCountRestriction();

        rule.check(host(10, COMMERCIAL, 0), content);
        assertRefused(rule, host(11, COMMERCIAL, 0), content, "supports 10 users but the Atlassian license allows 11");

        // The same content is reused, and writing UNLIMITED_USER over the limit lets a 5000-user
        // host through.
        UserCountRestriction.setMaxUserCount(content, UserCountRestriction.UNLIMITED_USER);
        rule.check(host(5000, COMMERCIAL, 0), content);
    }

    @Test
    public void licenseTypeRestrictionRefusesOtherHostLicenceType() throws Exception {
        SimpleLicenseContent content = new SimpleLicenseContent();
        LicenseTypeRestriction.setLicenseType(content, new LicenseType("Commercial"));
        SimpleRestriction rule = new LicenseTypeRestriction();

        rule.check(host(10, COMMERCIAL, 0), content);
        assertRefused(rule, host(10, EVALUATION, 0), content, "(Evaluation) does not match the required license type (Commercial)");
    }

    @Test
    public void exemptionsFollowHostLicence() {
        TrialPeriodExemption trial = new TrialPeriodExemption(30);
        // With a 30-day trial, a host licence created 29 days ago is exempt and one created 31
        // days ago is not.
        assertTrue(trial.isExempt(host(10, COMMERCIAL, 29)));
        assertFalse(trial.isExempt(host(10, COMMERCIAL, 31)));

        LicenseTypeExemption typeExemption = new LicenseTypeExemption(EVALUATION);
        assertTrue(typeExemption.isExempt(host(10, new LicenseType("Evaluation"), 0)));
        assertFalse(typeExemption.isExempt(host(10, COMMERCIAL, 0)));
        // A null context is expected to yield false rather than an exception.
        assertFalse(typeExemption.isExempt(null));
    }

    /**
     * fail throws AssertionError, which the catch does not handle, so a licence that is wrongly
     * accepted fails the test.
     */
    private static void assertRefused(SimpleRestriction rule, LicenseContext context, SimpleLicenseContent content, String why) {
        try {
            rule.check(context, content);
            fail("licence accepted");
        } catch (SimpleRestrictionException e) {
            // The actual message is used as the assertion text, so a mismatch shows what was
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }

    /** The host's own licence: user count, type and age in days. */
    private static LicenseContext host(int users, LicenseType type, int daysOld) {
        // getDateCreated is computed from the clock on every call, so the licence's age stays
        // daysOld however long the test runs.
        License license = new License() {
            public LicenseType getLicenseType() { return type; }
            public int getPermittedClusteredNodes() { return 1; }
            public String getSupportEntitlementNumber() { return "SEN-1"; }
            public int getUsers() { return users; }
            public Date getDateCreated() { return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld)); }
        };
        // A lambda fits here because LicenseContext has a single abstract method, and that method
        // returns the fake licence.
        return () -> license;
    }
}
