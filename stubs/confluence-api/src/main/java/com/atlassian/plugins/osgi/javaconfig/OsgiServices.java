/* Stand-in for the wiki server's API (not available here): imports and exports OSGi services (there is no OSGi container here). */
package com.atlassian.plugins.osgi.javaconfig;

import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;

public class OsgiServices {
    public static <T> T importOsgiService(Class<T> type) {
        // Always throws in this stub; the real method returns a proxy for the imported OSGi
        // service.
        throw new UnsupportedOperationException("No OSGi container to import " + type.getName() + " from");
    }

    public static FactoryBean<ServiceRegistration> exportOsgiService(Object service, ExportOptions options) {
        throw new UnsupportedOperationException("No OSGi container to export " + service + " to");
    }
}
