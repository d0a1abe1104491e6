/* Stand-in for the wiki server's API (not available here): tells whether a feature is new to the users. */
package com.atlassian.confluence.plugins.featurediscovery.service;

import com.atlassian.confluence.util.TimePeriod;

public interface FeatureDiscoveryService {
    boolean isNew(String pluginKey, String featureKey, TimePeriod period);
}
