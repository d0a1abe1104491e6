/*
 * Builds DefaultLicenseChecker with no host licence service and a fresh plug-in licence manager,
 * so no licence is present, then renders FloatMacro through its normal execute. The i18n resolver
 * echoes keys and arguments so the assertions can look for exact keys. The output must be the
 * checker's licence error message, with the float's own body absent.
 */
package net.customware.confluence.plugin.composition.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import java.util.Arrays;
import java.util.Map;
import net.customware.confluence.plugin.composition.PluginInfo;
import net.customware.confluence.plugin.composition.macro.FloatMacro;
import org.junit.Test;

/** With no licence installed, a macro renders the licence error message instead of its content. */
public class LicenseGateTest {

    @Test
    public void macroWithoutLicenceRendersLicenceError() throws Exception {
        // Returns the key alone when there are no arguments, otherwise the key, a space and the
        // bracketed argument list.
        I18nResolver i18n = (key, args) -> key + (args.length == 0 ? "" : " " + Arrays.toString(args));
        VelocityHelperService velocity = new VelocityHelperService();
        LicenseChecker checker = new DefaultLicenseChecker(i18n, null, velocity,
                new PluginLicenseManager(PluginInfo.PLUGIN_KEY), new LicenseManagerFactory(new EventPublisher()));

        String html = new FloatMacro(checker, velocity)
                .execute(Map.of("side", "left"), "<p>floating text</p>", new DefaultConversionContext(new RenderContext()));

        assertFalse(checker.isVerified());
        assertFalse(html.contains("floating text"));
        assertTrue(html.contains("aui-message-error"));
        assertTrue(html.contains("<strong>dualLicense.v7.installation.invalidLicense</strong>"));
        // Shows that the no-licence key was resolved with LicenseChecker.SUBJECT as its argument.
        assertTrue(html.contains("error-message.v7.atlassian.license-error.no-license [" + LicenseChecker.SUBJECT + "]"));
        // The whole rendered output equals getLicenseErrorMessage, so the gate returns that
        // message unchanged.
        assertEquals(html, checker.getLicenseErrorMessage());
    }
}
