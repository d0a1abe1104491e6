/*
 * Fills analytics property maps from the host's system information, its licence, the plug-in
 * registry and JVM properties. getCronJobData starts from getIdentificationData with an empty map
 * and adds the runtime. getEventData copies the caller's map and adds the plug-in and host
 * versions. Every method returns a fresh HashMap, so callers can change it without touching their
 * input.
 */
package com.ralnero.analytics.confluence;

import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the data of analytics events from the host's system information, its licence and the
 * installed plug-ins. Each map is a new one holding the given entries and the added ones.
 */
@Component
public class ConfluenceDataEventServiceImpl implements ConfluenceDataEventService {
    public enum ADDON_INFO {
        APP_LICENSE_MARKETPLACE,
        APP_LICENSE_SEN,
        APP_LICENSE_TYPE,
        APP_LICENSE_TIER,
        APP_LICENSE_STARTDATE,
        APP_LICENSE_ENDDATE
    }

    /**
     * Used as APP_VERSION when the key names no installed plug-in, so that key is always present
     * in the map.
     */
    private static final String NOT_AVAILABLE = "n/a";

    private final SystemInformationService systemInformationService;
    private final LicenseService licenseService;
    private final PluginAccessor pluginAccessor;

    @Autowired
    public ConfluenceDataEventServiceImpl(SystemInformationService systemInformationService, LicenseService licenseService,
                                          PluginAccessor pluginAccessor) {
        this.systemInformationService = systemInformationService;
        this.licenseService = licenseService;
        this.pluginAccessor = pluginAccessor;
    }

    /**
     * The host's identification plus the Java and operating system it runs on.
     */
    @Override
    public Map<String, Object> getCronJobData() {
        // The empty map adds nothing, so the result holds only the host identification before the
        // two runtime keys go in.
        Map<String, Object> map = getIdentificationData(Collections.emptyMap());
        map.put("JAVA_VERSION", System.getProperty("java.version"));
        map.put("OS_NAME", System.getProperty("os.name"));
        return map;
    }

    /**
     * The given data plus the plug-in's key and version and the host's version.
     */
    @Override
    public Map<String, Object> getEventData(Map<String, Object> data, String pluginKey) {
        // Copying first leaves the caller's map unchanged, and the keys put afterwards overwrite
        // same-named caller entries; for example, a caller's APP_KEY is replaced by pluginKey.
        Map<String, Object> map = new HashMap<>(data);
        // A null result for an unknown key yields "n/a" instead of a NullPointerException on the
        // next line.
        Plugin plugin = pluginAccessor.getPlugin(pluginKey);
        map.put("APP_KEY", pluginKey);
        map.put("APP_VERSION", plugin == null ? NOT_AVAILABLE : plugin.getPluginInformation().getVersion());
        map.put("CONFLUENCE_VERSION", GeneralUtil.getVersionNumber());
        return map;
    }

    /**
     * The host's server id, licence (entitlement number, user tier), version and base URL, then the
     * given data, whose keys win on a clash.
     */
    @Override
    public Map<String, Object> getIdentificationData(Map<?, ?> data) {
        Map<String, Object> map = new HashMap<>();
        ConfluenceInfo confluenceInfo = systemInformationService.getConfluenceInfo();
        map.put("SERVER_ID", confluenceInfo.getServerId());
        map.put("SEN", confluenceInfo.getSupportEntitlementNumber());
        // This is the host licence's maximum user count, not anything from the plug-in's own
        // licence.
        map.put("USER_TIER", licenseService.retrieve().getMaximumNumberOfUsers());
        map.put("CONFLUENCE_VERSION", GeneralUtil.getVersionNumber());
        map.put("BASE_URL", GeneralUtil.getGlobalSettings().getBaseUrl());
        // Keys of any type become strings through String.valueOf, so a null key becomes "null".
        // Keys 1 and "1" collide, and the one met later in iteration order stays.
        data.forEach((key, value) -> map.put(String.valueOf(key), value));
        return map;
    }
}
