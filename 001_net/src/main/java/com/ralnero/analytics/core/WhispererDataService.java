/*
 * Declares sources of attribute maps: add-on details for a plugin key, user, platform, and high-
 * and low-level system information.
 */
package com.ralnero.analytics.core;

import java.util.Map;

public interface WhispererDataService {
    public Map<String, Object> getAddOnInfoMap(String pluginKey);
    public Map<String, Object> getUserInfoMap();
    public Map<String, Object> getPlatformInfoMap();
    public Map<String, Object> getHighLevelSystemInfoMap();
    public Map<String, Object> getLowLevelSystemInfoMap();
}
