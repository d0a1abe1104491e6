/*
 * Builds ConfluenceLicenseAction with a LicenseManagerFactory whose registry writes to the
 * ActiveObjects instance ao, and puts a multipart request on ServletContextThreadLocal so the
 * action can read uploads from it. The first test offers an unsigned file, unsigned base64 text
 * and blank input, and expects errors with nothing stored. The second stores licence bytes through
 * the preferences, sees the row in ao and uninstalls it. tearDown clears the static licence store
 * and the request so neither carries into another test.
 */
package net.customware.confluence.plugin.composition.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.compat.struts2.servletactioncontext.ServletActionContextCompatManager;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.servlet.PluginHttpRequestWrapper;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.opensymphony.xwork2.LocaleProvider;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import javax.servlet.http.HttpServletRequest;
import net.customware.confluence.plugin.composition.PluginInfo;
import net.customware.license.atlassian.ao.bean.License;
import net.customware.license.atlassian.persist.ActiveObjectsLicenseRegistryEntityManager;
import net.java.ao.Query;
import org.apache.struts2.dispatcher.multipart.MultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.StrutsUploadedFile;
import org.apache.struts2.dispatcher.multipart.UploadedFile;
import org.junit.After;
import org.junit.Test;

/** The licence action installs through TrueLicense into the ActiveObjects licence store, refusing what is not validly signed, and uninstalls. */
public class ConfluenceLicenseActionTest {
    /**
     * Holds License rows. The second test shows that bytes written through the licence preferences
     * appear here as a row.
     */
    private final ActiveObjects ao = new ActiveObjects();

    @After
    public void tearDown() {
        // The licence parameter is static and keeps the store it was given, so it is reset after
        // each test.
        LicenseChecker.CONFLUENCE_LICENSE_PARAM.setLicenseStore(null);
        ServletContextThreadLocal.setRequest(null);
    }

    @Test
    public void licenceNotValidlySignedIsRefused() throws Exception {
        File upload = File.createTempFile("upload", ".key");
        Files.write(upload.toPath(), "not a signed licence".getBytes(StandardCharsets.UTF_8));
        // Upload path: the action fails with exactly one error.
        ConfluenceLicenseAction fromFile = action(new UploadedFile[] {new StrutsUploadedFile(upload)}, null);
        assertEquals("error", fromFile.execute());
        assertEquals(1, fromFile.getActionErrors().size());

        // Text path: base64 of bytes that are not a signed licence. It also leaves the licence
        // invalid and stores no row.
        ConfluenceLicenseAction fromText = action(null, Base64.getEncoder().encodeToString("forged".getBytes(StandardCharsets.UTF_8)));
        assertEquals("error", fromText.execute());
        assertEquals(1, fromText.getActionErrors().size());
        assertFalse(fromText.isLicenseValid());
        assertEquals(0, ao.find(License.class, Query.select()).length);

        // A null file entry and whitespace-only text both count as no licence, giving only the
        // licenseRequired key.
        ConfluenceLicenseAction blank = action(new UploadedFile[] {null}, " ");
        assertEquals("error", blank.execute());
        assertEquals(List.of("license.error.licenseRequired"), blank.getActionErrors());
    }

    @Test
    public void uninstallRemovesStoredLicence() {
        // Built with no file and no text. Install is switched off below so only uninstall runs.
        ConfluenceLicenseAction action = action(null, null);
        Preferences store = LicenseChecker.CONFLUENCE_LICENSE_PARAM.getPreferences();
        // Writing through the preferences creates exactly one License row.
        store.putByteArray("license", new byte[] {1, 2, 3});
        assertEquals(1, ao.find(License.class, Query.select()).length);

        action.setInstall(null);
        action.setUninstall("uninstall");
        assertEquals("success", action.execute());
        assertEquals(0, ao.find(License.class, Query.select()).length);
        // Uninstall removes both the row and the preference value.
        assertEquals(null, store.getByteArray("license", null));
    }

    private ConfluenceLicenseAction action(UploadedFile[] files, String licenseText) {
        LicenseManagerFactory factory = new LicenseManagerFactory(new EventPublisher());
        factory.setLicenseRegistryEntityManager(new ActiveObjectsLicenseRegistryEntityManager(ao));
        // Without files, getFile falls back to the stub's null; getErrors always answers an empty
        // list.
        MultiPartRequest multiPart = stub(MultiPartRequest.class, files == null ? Map.of("getErrors", List.of())
                : Map.of("getFile", files, "getErrors", List.of()));
        // The action reads its request from ServletContextThreadLocal, so the multipart wrapper is
        // wrapped again as a plug-in request and set there.
        ServletContextThreadLocal.setRequest(new PluginHttpRequestWrapper(new MultiPartRequestWrapper(
                multiPart, stub(HttpServletRequest.class, Map.of()), null, stub(LocaleProvider.class, Map.of()), false)));
        ConfluenceLicenseAction action = new ConfluenceLicenseAction(new ServletActionContextCompatManager(),
                stub(AnalyticsService.class, Map.of()), new PluginLicenseManager(PluginInfo.PLUGIN_KEY),
                stub(ConfluenceDataEventService.class, Map.of()), factory);
        // Every action starts in install mode with the given text.
        action.setInstall("install");
        action.setLicenseText(licenseText);
        return action;
    }

    /** A plain implementation of an interface answering by method name (false, 0 or null otherwise). */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        // A dynamic proxy answers by method name: a mapped value is returned as it is and must fit
        // the return type. Otherwise a boolean method returns false, an int method returns 0 and
        // anything else returns null; for example, getContentLength on
        // stub(HttpServletRequest.class, Map.of()) answers 0.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                answers.containsKey(method.getName()) ? answers.get(method.getName())
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null));
    }
}
