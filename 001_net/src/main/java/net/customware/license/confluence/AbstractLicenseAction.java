/*
 * Base Confluence action for a plugin's license page. execute dispatches on which form parameter
 * was set: uninstall, install, or just show the form. Installing takes an uploaded license file,
 * or else Base64 text pasted into the form and written to a temporary file. It hands the file to a
 * lazily created license manager and then sends analytics events. Page getters expose the verified
 * license's holder, issuer and days to expiry. Subclasses supply the plugin name, EULA path,
 * documentation link, validity check and the license manager itself.
 */
package net.customware.license.confluence;

import com.atlassian.confluence.compat.struts2.servletactioncontext.ServletActionContextCompatManager;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.servlet.PluginHttpRequestWrapper;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.ParameterSafe;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;
import com.ralnero.analytics.confluence.ConfluenceDataEventServiceImpl;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import net.customware.license.confluence.analytics.LicenseEventData;
import net.customware.license.support.util.LicenseUtils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

public abstract class AbstractLicenseAction extends ConfluenceActionSupport {

    /**
     * Milliseconds in one day (86,400,000), used to turn the time until expiry into whole days.
     */
    private static final long MILLIS_PER_DAY = (24L * 60L * 60L * 1000L);

    private static final String PLUGIN_KEY_IDENTIFIER = "pluginKey";

    private static final String EMAIL_ADDRESS = "EMAILADDRESS";

    /**
     * LITE and PATHWAYS_LITE rename an add-on whose key ends in "lite". The .license.* fragments
     * build event names in getLicenseEventKey, and NOT_AVAILABLE is the fallback analytics value.
     */
    private static final String LITE = "lite";
    private static final String PATHWAYS_LITE = "pathways.lite";
    private static final String LICENSE_OTHER = ".license.other.";
    private static final String LICENSE_EVALUATION = ".license.evaluation.";
    private static final String LICENSE_COMMERCIAL = ".license.commercial.";
    private static final String NOT_AVAILABLE = "n/a";

    /**
     * Keys for the analytics map and for the switch in retrieveSRLicenseInfo. EVALUATION and
     * COMMERCIAL are the two license-type values reported.
     */
    private static final String APPS_LICENSE_MARKETPLACE = "apps_license_marketplace";
    private static final String LICENSE_TYPE = "LICENSE_TYPE";
    private static final String TIER = "TIER";
    private static final String START_DATE = "START_DATE";
    private static final String END_DATE = "END_DATE";
    private static final String EVALUATION = "EVALUATION";
    private static final String COMMERCIAL = "COMMERCIAL";
    /**
     * Key in the license content's extra map; the value under it is reported as the license tier.
     */
    private static final String ATLASSIAN_LICENSE_RESTRICTION_USER_COUNT_RESTRICTION = "net.customware.license.atlassian.restriction.UserCountRestriction";

    /**
     * Event-name suffixes sent after an install and after an uninstall.
     */
    public static final String STARTED = "started";
    public static final String REMOVED = "removed";

    /**
     * Created on first use by getLicenseManager and then reused. retrieveSRLicenseInfo reads this
     * field directly; by that point doInstall or doUninstall has already created it.
     */
    private LicenseManager licenseManager = null;

    private final AnalyticsService analyticsService;

    private final ConfluenceDataEventService confluenceDataEventService;

    private final PluginLicenseManager pluginLicenseManager;


    private final ServletActionContextCompatManager servletActionContextCompatManager;

    /**
     * Both are bound from request parameters. execute checks uninstall first, so a request that
     * carries both removes the license.
     */
    private String install;
    private String uninstall;

    /**
     * Base64 license text pasted into the form, used when no file is uploaded.
     */
    private String licenseText;


    protected AbstractLicenseAction(final ServletActionContextCompatManager servletActionContextCompatManager,
                                    final AnalyticsService analyticsService,
                                    final PluginLicenseManager pluginLicenseManager,
                                    final ConfluenceDataEventService confluenceDataEventService) {
        this.servletActionContextCompatManager = servletActionContextCompatManager;
        this.analyticsService = analyticsService;
        this.pluginLicenseManager = pluginLicenseManager;
        this.confluenceDataEventService = confluenceDataEventService;
    }

    public String execute() {
        if (uninstall != null) {
            return doUninstall();
        } else if (install != null) {
            return doInstall();
        }
        return INPUT;
    }

    public abstract String getPluginName();

    public abstract String getEulaPath();

    public abstract String getDocumentationURL();

    public abstract boolean isLicenseValid();

    /**
     * Returns the current request as an Object so that doInstall can cast it to the wrapper type
     * used by the running Confluence version.
     */
    public Object useActionContextForRequest() {
        return servletActionContextCompatManager.getRequest();
    }

    // Read the license
    public LicenseContent getLicenseContent() {
        // The catch turns any verification failure into null, which the getters below treat as
        // having no license.
        try {
            return getLicenseManager().verify();
        } catch (Exception e) {
            // The exception is just an indication that the license is
            // invalid somehow
            return null;
        }
    }

    public String getLicenseHolder()
    {
        LicenseContent content = getLicenseContent();

        if ( content != null )
        {
            return LicenseUtils.formatX500Principal( content.getHolder() );
        }
        return null;
    }

    public String getLicenseIssuer()
    {
        LicenseContent content = getLicenseContent();

        if ( content != null )
        {
            return LicenseUtils.formatX500Principal( content.getIssuer() );
        }
        return null;
    }

    public int getLicenseExpiring() {
        LicenseContent lc = getLicenseContent();
        if (lc != null && lc.getNotAfter() != null) {
            long now = System.currentTimeMillis();
            long expires = lc.getNotAfter().getTime();

            // Gives whole days left, truncated toward zero: 36 hours left gives 1, and 12 hours
            // past expiry also gives 0. With no license or no end date the result is
            // Integer.MAX_VALUE.
            return (int) ((expires - now) / MILLIS_PER_DAY);
        }
        return Integer.MAX_VALUE;
    }

    public String getInstall() {
        return install;
    }

    @ParameterSafe
    public void setInstall(String upload) {
        this.install = upload;
    }

    public String getUninstall() {
        return uninstall;
    }

    @ParameterSafe
    public void setUninstall(String uninstall) {
        this.uninstall = uninstall;
    }

    public String getWebItemLinkKey() {
        // Strips everything up to the last "plugins/" and everything from "/license" onward, then
        // appends "-license". For example, /confluence/plugins/foo/license.action becomes
        // "foo-license".
        return servletActionContextCompatManager.getRequest().getRequestURI()
                .replaceAll(".*plugins\\/|(!?)\\/license.*", "") + "-license";
    }

    public String getAbsoluteEulaPath() {
        String eulaPath = getEulaPath();

        // Only a path starting with "/" is prefixed with the Confluence base URL; full URLs and
        // null are returned unchanged.
        if ((eulaPath != null) && (eulaPath.startsWith("/"))) {
            eulaPath = getGlobalSettings().getBaseUrl() + eulaPath;
        }

        return eulaPath;
    }

    public String getPluginKey() {
        // The subclass's getPluginName value is the lookup key passed to pluginAccessor.
        Plugin pluginKey = pluginAccessor.getPlugin(getPluginName());
        return pluginKey.getKey();
    }

    public String getLicenseText() {
        return licenseText;
    }

    @ParameterSafe
    public void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    protected LicenseManager getLicenseManager() {
        if (licenseManager == null) {
            licenseManager = createLicenseManager();
        }
        return licenseManager;
    }

    protected abstract LicenseManager createLicenseManager();

    /**
     * The removal event is sent only after uninstall returns. On failure, the exception message is
     * looked up as a text key and shown as an action error.
     */
    private String doUninstall() {
        try {
            getLicenseManager().uninstall();
            sendAnalyticsRalneRoLicense(getLicenseEventKey(REMOVED), pluginLicenseManager.getPluginKey());
            return SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            addActionError(getText(e.getLocalizedMessage()));
            return ERROR;
        }
    }

    private String doInstall() {
        try {
            File file = null;

            // On Confluence 7, uploads come through the WebWork multipart wrapper as File objects.
            // Other versions wrap a Struts 2 multipart request, whose UploadedFile content is cast
            // to File.
            if (isConfluence7()) {
                MultiPartRequestWrapper multiPartRequestWrapper = (MultiPartRequestWrapper) useActionContextForRequest();
                File[] licenseFiles = multiPartRequestWrapper.getFiles("licenseFile");

                // A missing upload array, or a null first entry, falls back to the pasted text.
                // createTempLicenseFile adds its own error and returns null when that text is
                // blank.
                if (licenseFiles == null || (licenseFiles.length >= 1 && licenseFiles[0] == null)) {
                    file = createTempLicenseFile();
                    if (file == null) {
                        return ERROR;
                    }
                } else {
                    file = (File) licenseFiles[0];
                }

            } else {
                PluginHttpRequestWrapper pluginHttpRequestWrapper = (PluginHttpRequestWrapper) useActionContextForRequest();
                org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper multiPartRequest = (org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper) pluginHttpRequestWrapper.getRequest();
                UploadedFile[] uploadedFiles = multiPartRequest.getFiles("licenseFile");

                if (uploadedFiles == null || (uploadedFiles.length >= 1 && uploadedFiles[0] == null)) {
                    file = createTempLicenseFile();
                    if (file == null) {
                        return ERROR;
                    }
                } else {
                    file = (File) uploadedFiles[0].getContent();
                }
            }

            // The license must install before any analytics event is sent. Identification uses
            // license data read after the install.
            getLicenseManager().install(file);
            sendIdentification(pluginLicenseManager.getPluginKey());
            sendAnalyticsRalneRoLicense(getLicenseEventKey(STARTED), pluginLicenseManager.getPluginKey());

            // Deletes whichever file was used: the uploaded one or the temporary copy.
            if (file != null) {
                file.delete();
            }
            return SUCCESS;
        } catch (Exception e) {
            // If looking up the localized message as a text key throws MissingResourceException,
            // the plain message is tried instead.
            try {
                addActionError(getText(e.getLocalizedMessage()));
                e.printStackTrace();
            } catch (MissingResourceException mre) {
                addActionError(getText(e.getMessage()));
            }
        }
        return ERROR;
    }

    private File createTempLicenseFile() throws IOException {
        // Decodes the pasted text as Base64 into a new temp file named plugin_*.key. Reading it as
        // US-ASCII covers every Base64 character.
        if (StringUtils.isNotBlank(licenseText)) {
            File file = File.createTempFile("plugin_", ".key");
            try (final FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decodeBase64(licenseText.getBytes(StandardCharsets.US_ASCII)));
            }
            return file;
        } else {
            addActionError(getText("license.error.licenseRequired"));
            return null;
        }
    }

    private void sendIdentification(String pluginKey) {

        // Sent only when analytics is enabled for the plugin and Confluence is not in dev mode;
        // sendAnalyticsRalneRoLicense uses the same guard.
        if (analyticsService.isAnalyticsEnabled(pluginKey) && !isDevMode()) {
            String addonName = getPluginNamefromPluginKey(pluginKey);

            // The keys embed the add-on name: plugin key a.b.foo gives apps_foo_license_type.
            analyticsService.sendIdentification(confluenceDataEventService.getIdentificationData(
                    ImmutableMap.builder()
                            .put("apps_" + addonName + "_license_marketplace", "sr")
                            .put("apps_" + addonName + "_license_type", retrieveSRLicenseInfo(LICENSE_TYPE))
                            .put("apps_" + addonName + "_license_expiry_date", retrieveSRLicenseInfo(END_DATE))
                            .build()),
                    new LicenseEventData());
        }
    }

    private boolean isConfluence7() {
        // Matches any version string that starts with "7", so 7.19 qualifies.
        return GeneralUtil.getVersionNumber().startsWith("7");
    }

    private void sendAnalyticsRalneRoLicense(String licenseEvent, String pluginKey) {
        if (analyticsService.isAnalyticsEnabled(pluginKey) && !isDevMode()) {

            ImmutableMap.Builder<String, Object> mapBuilder = ImmutableMap.builder();
            mapBuilder.put(APPS_LICENSE_MARKETPLACE, "sr")
                    .put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TIER.toString(), retrieveSRLicenseInfo(TIER))
                    .put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TYPE.toString(), retrieveSRLicenseInfo(LICENSE_TYPE))
                    .put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_STARTDATE.toString(), retrieveSRLicenseInfo(START_DATE))
                    .put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_ENDDATE.toString(), retrieveSRLicenseInfo(END_DATE));

            analyticsService.sendTracking(licenseEvent,
                    confluenceDataEventService.getEventData(mapBuilder.build(), pluginKey),
                    new LicenseEventData());
        }
    }

    /**
     * Verifies the license again for each requested key, and any exception yields "n/a". The tier
     * is whatever object the content's extra map holds under the user-count restriction class
     * name.
     */
    private Object retrieveSRLicenseInfo(String key) {
        try {
            LicenseContent licenseContent = licenseManager.verify();
            switch (key) {
                case LICENSE_TYPE:
                    return DualLicenseHelper.isEvaluation(licenseManager) ? EVALUATION : COMMERCIAL;
                case END_DATE:
                    return licenseContent.getNotAfter();
                case START_DATE:
                    return licenseContent.getNotBefore();
                case TIER:
                    Map<String, Object> map = (HashMap<String, Object>) licenseContent.getExtra();
                    Object o = map.get(ATLASSIAN_LICENSE_RESTRICTION_USER_COUNT_RESTRICTION);
                    return o;
                default:
                    return NOT_AVAILABLE;
            }
        } catch (Exception e) {
            return NOT_AVAILABLE;
        }
    }

    private String getLicenseEventKey(String eventName) {
        String pluginName = getPluginNamefromPluginKey(pluginLicenseManager.getPluginKey());

        // Evaluation is checked before the SR check, so a license that passes both is reported as
        // evaluation. For example, plugin key a.b.foo with STARTED gives
        // "foo.license.evaluation.started".
        if (DualLicenseHelper.isEvaluation(getLicenseManager())) {
           return pluginName + LICENSE_EVALUATION + eventName;
        } else if (DualLicenseHelper.isSRLicenseVerified(getLicenseManager())) {
            return pluginName + LICENSE_COMMERCIAL + eventName;
        } else {
            return pluginName + LICENSE_OTHER + eventName;
        }
    }

    private String getPluginNamefromPluginKey(String pluginKey) {
        // Takes the segment after the last dot, so a.b.foo gives foo. A key without dots is used
        // whole, and a final segment equal to "lite" in any case becomes pathways.lite.
        List<String> strings = Splitter.on('.').splitToList(pluginKey);
        String addonName = "ralnero.addon";

        if (strings.size() > 0) {
            addonName = strings.get(strings.size() - 1);
        }

        return LITE.equalsIgnoreCase(addonName) ? PATHWAYS_LITE : addonName;
    }
}
