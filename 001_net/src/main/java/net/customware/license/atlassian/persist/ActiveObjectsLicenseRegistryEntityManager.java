/*
 * Stores license text in the Active Objects License table, keyed by a reference id. installLicense
 * looks the id up through getLicense. If a row exists, it updates that row's content and saves it;
 * otherwise it creates a row with CONTENT and REF_ID. uninstallLicense deletes the matching row,
 * if there is one.
 */
package net.customware.license.atlassian.persist;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.customware.license.atlassian.ao.bean.License;
import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

public class ActiveObjectsLicenseRegistryEntityManager implements LicenseRegistryEntityManager {

    protected final ActiveObjects ao;

    public ActiveObjectsLicenseRegistryEntityManager(ActiveObjects ao) {
        this.ao = ao;
    }

    public LicenseRegistry installLicense(String refId, String content) {
        // Null or empty content stores nothing and returns null, so an existing row is left as it
        // was rather than cleared.
        if (StringUtils.isEmpty(content)) {
            return null;
        }

        LicenseRegistry license = getLicense(refId);

        if (license != null) {
            license.setContent(content);
            license.save();
            return license;
        } else {
            DBParam[] params = {new DBParam("CONTENT", content), new DBParam("REF_ID", refId)};
            return ao.create(License.class, params);
        }
    }

    public LicenseRegistry getLicense(String refId) {
        // A null or empty id finds no row.
        if (StringUtils.isEmpty(refId)) {
            return null;
        }

        String queryString = "REF_ID = ?";
        Query query = Query.select().where(queryString, refId);
        License[] results = ao.find(License.class, query);

        // Only the first match is used. Further rows with the same id are neither updated nor
        // deleted by this class.
        if (results != null && results.length > 0) {
            return results[0];
        } else {
            return null;
        }
    }

    public void uninstallLicense(String refId) {
        LicenseRegistry license = getLicense(refId);

        if (license != null) {
            ao.delete(license);
        }
    }

    public LicenseRegistry installLicense(String license) {
        return installLicense("", license);
    }

    public LicenseRegistry getLicense() {
        return getLicense("");
    }

    public void uninstallLicense() {
        uninstallLicense("");
    }
}
