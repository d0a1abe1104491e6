/*
 * Configures the shared license administration action for the composition plugin, supplying the
 * license manager built by LicenseManagerFactory and plugin-specific text from i18n keys. Validity
 * is decided by DualLicenseHelper using both license managers. After a request with an install or
 * uninstall parameter, it also calls DualLicenseHelper.displayAtlassianLicenseConf with both
 * managers and the plugin key.
 */
package net.customware.confluence.plugin.composition.license;

import com.atlassian.confluence.compat.struts2.servletactioncontext.ServletActionContextCompatManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.ralnero.analytics.confluence.AnalyticsService;
import com.ralnero.analytics.confluence.ConfluenceDataEventService;

import de.schlichtherle.license.LicenseManager;

import net.customware.license.confluence.AbstractLicenseAction;
import net.customware.license.confluence.DualLicenseHelper;

/**
 * License administration page that works with both the marketplace license and the separate
 * license held by ralneroLicenseManager.
 */
public class ConfluenceLicenseAction extends AbstractLicenseAction {

   private final LicenseManager ralneroLicenseManager;
   private final PluginLicenseManager pluginLicenseManager;


   public ConfluenceLicenseAction(ServletActionContextCompatManager servletActionContextCompatManager,
                                  AnalyticsService analyticsService,
                                  PluginLicenseManager pluginLicenseManager,
                                  ConfluenceDataEventService confluenceDataEventService,
                                  LicenseManagerFactory licenseManagerFactory) {

      super(servletActionContextCompatManager, analyticsService, pluginLicenseManager, confluenceDataEventService);
      this.pluginLicenseManager = pluginLicenseManager;
      // Built once per action instance and returned by createLicenseManager, so the base class and
      // the validity check use the same manager.
      this.ralneroLicenseManager = licenseManagerFactory.build();
   }


   @Override
   protected LicenseManager createLicenseManager() {
      return ralneroLicenseManager;
   }

   @Override
   public String getPluginName() {
      return getText("net.customware.confluence.plugin.composition.license.ConfluenceLicenseAction.plugin.name");
   }

   @Override
   public String getEulaPath() {
      return getText("net.customware.confluence.plugin.composition.license.ConfluenceLicenseAction.plugin.eula");
   }

   @Override
   public String getDocumentationURL() {
      return getText("net.customware.confluence.plugin.composition.license.documentation.url");
   }

   @Override
   public boolean isLicenseValid(){
      return DualLicenseHelper.isLicenseVerified(pluginLicenseManager, ralneroLicenseManager);
   }

   @Override
   @PermittedMethods({HttpMethod.GET, HttpMethod.POST})
   public String execute(){
      // The base action runs first and its result is returned unchanged; the helper call only
      // follows a request that carried an install or uninstall parameter.
      String msg = super.execute();
      if(this.getInstall() != null || this.getUninstall() != null){
         DualLicenseHelper.displayAtlassianLicenseConf(pluginAccessor, pluginLicenseManager, ralneroLicenseManager, "net.customware.confluence.plugin.composition");
      }
      return msg;
   }

   /**
    * True when the marketplace license manager reports a defined license, whatever its validity.
    */
   public boolean isAtlLicenseInstalled(){
      return pluginLicenseManager.getLicense().isDefined();
   }
}
