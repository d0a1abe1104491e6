package com.ralnero.analytics.confluence;

/**
 * Names of the add-on licence entries in analytics data. (The data service itself is not part of
 * this repository yet.)
 */
public class ConfluenceDataEventServiceImpl {
    public enum ADDON_INFO {
        APP_LICENSE_MARKETPLACE,
        APP_LICENSE_SEN,
        APP_LICENSE_TYPE,
        APP_LICENSE_TIER,
        APP_LICENSE_STARTDATE,
        APP_LICENSE_ENDDATE
    }
}
