/* Stand-in for the wiki server's API (not available here): a marketplace licence. */
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;
import java.time.ZonedDateTime;
import java.util.Optional;

public interface PluginLicense {
    String getPluginName();

    Option<LicenseError> getError();

    boolean isEvaluation();

    Option<String> getSupportEntitlementNumber();

    LicenseType getLicenseType();

    Option<Integer> getEdition();

    ZonedDateTime getCreationZonedDate();

    Optional<ZonedDateTime> getSubscriptionEndZonedDate();

    Optional<ZonedDateTime> getExpiryZonedDate();
}
