/*
 * Answers license questions for the composition plugin by combining the marketplace license from
 * PluginLicenseManager with the separate license held by the manager from LicenseManagerFactory.
 * Verification and evaluation status are delegated to DualLicenseHelper. The two analytics methods
 * describe whichever license is installed, preferring the marketplace one and otherwise reading
 * the other through retrieveSRLicenseInfo. getLicenseErrorMessage picks an i18n title and message
 * from the marketplace license error reported by DualLicenseHelper and renders them through a
 * Velocity template.
 */
package net.customware.confluence.plugin.composition.license;

import com.atlassian.confluence.license.LicenseService;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.ralnero.analytics.confluence.ConfluenceDataEventServiceImpl;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.customware.license.confluence.DualLicenseHelper;

public class DefaultLicenseChecker implements LicenseChecker {

   /**
    * Reported for any value that is absent or could not be read.
    */
   private static final String NOT_AVAILABLE = "n/a";
   /**
    * Keys understood by retrieveSRLicenseInfo; they are never written to the analytics maps
    * themselves.
    */
   private static final String LICENSE_TYPE = "LICENSE_TYPE";
   private static final String TIER = "TIER";
   private static final String START_DATE = "START_DATE";
   private static final String END_DATE = "END_DATE";
   private static final String EVALUATION = "EVALUATION";
   private static final String COMMERCIAL = "COMMERCIAL";

   /**
    * Key in the license's extra map under which the user-count tier is read.
    */
   private static final String ATLASSIAN_LICENSE_RESTRICTION_USER_COUNT_RESTRICTION = "net.customware.license.atlassian.restriction.UserCountRestriction";
   private static final String DUAL_LICENSE_INSTALLATION_INVALID_LICENSE = "dualLicense.v7.installation.invalidLicense";
   private static final String ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_DEFAULT = "dualLicense.v7.installation.default";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_DEFAULT = "error-message.v7.atlassian.license-error.default";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_NO_LICENSE = "error-message.v7.atlassian.license-error.no-license";
   private static final String ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_EXPIRED = "dualLicense.v7.installation.expired";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_EXPIRED = "error-message.v7.atlassian.license-error.expired";
   private static final String ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_TYPE_MISMATCH = "dualLicense.v7.installation.type-mismatch";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_TYPE_MISMATCH = "error-message.v7.atlassian.license-error.type-mismatch";
   private static final String ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_USER_MISMATCH = "dualLicense.v7.installation.user-mismatch";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_USER_MISMATCH = "error-message.v7.atlassian.license-error.user-mismatch";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_EDITION_MISMATCH = "error-message.v7.atlassian.license-error.edition-mismatch";
   private static final String ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_VERSION_MISMATCH = "dualLicense.v7.installation.version-mismatch";
   private static final String ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_VERSION_MISMATCH = "error-message.v7.atlassian.license-error.version-mismatch";

   private static final String TITLE = "title";
   private static final String MESSAGE = "message";

   /**
    * Velocity template used to render the license error.
    */
   private static final String TEMPLATE_MACRO_GENERAL_ERROR_MESSAGE = "net/customware/confluence/plugin/composition/vm/macro-general-error-message.vm";

   /**
    * Marketplace markers written to the analytics maps: the first for the marketplace license, the
    * second for the other license.
    */
   private final static String MARKETPLACE_ATLASSIAN = "atl";
   private final static String MARKETPLACE_SERVICE_ROCKET = "sr";
   private final static String APPS_AVAILABILITY_LICENSE_TYPE = "apps_composition_license_type";
   private static final String APPS_AVAILABILITY_LICENSE_MARKETPLACE = "apps_composition_license_marketplace";
   private static final String APPS_AVAILABILITY_LICENSE_EXPIRY_DATE = "apps_composition_license_expiry_date";


   private final I18nResolver i18nResolver;
   private final LicenseService licenseService;
   private final VelocityHelperService velocityHelperService;
   private final PluginLicenseManager atlassianLicenseManager;
   private final LicenseManager ralneRoLicenseManager;


   public DefaultLicenseChecker(I18nResolver i18nResolver,
                                LicenseService licenseService,
                                VelocityHelperService velocityHelperService,
                                PluginLicenseManager pluginLicenseManager,
                                LicenseManagerFactory licenseManagerFactory) {

      this.velocityHelperService = velocityHelperService;
      this.atlassianLicenseManager = pluginLicenseManager;
      this.i18nResolver = i18nResolver;
      this.licenseService = licenseService;
      // Built once here; each later verify call in this class goes through this same instance.
      this.ralneRoLicenseManager = licenseManagerFactory.build();

   }

   @Override
   public boolean isVerified() {
      return DualLicenseHelper.isLicenseVerified(atlassianLicenseManager, ralneRoLicenseManager);
   }

   @Override
   public boolean isEvaluation(){
      return DualLicenseHelper.isEvaluation(atlassianLicenseManager, ralneRoLicenseManager);
   }

   /**
    * Fills the analytics fields from the marketplace license when one is defined, otherwise from
    * the other license if it verifies; when neither holds, the map is empty. The result is
    * read-only.
    */
   @Override
   public Map<String, Object> getLicenseInfoForAnalytics(){
      Map<String, Object> map = new HashMap<>();

      if(isAtlassianLicenseInstalled()){
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_MARKETPLACE.toString(), MARKETPLACE_ATLASSIAN);
         // A missing support entitlement number is reported as n/a.
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_SEN.toString(), atlassianLicenseManager.getLicense().get().getSupportEntitlementNumber().getOrElse(NOT_AVAILABLE));
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TYPE.toString(), atlassianLicenseManager.getLicense().get().getLicenseType().toString());
         // The tier is the host Confluence license's maximum user count, not a value from the
         // plugin license.
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TIER.toString(), licenseService.retrieve().getMaximumNumberOfUsers());
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_STARTDATE.toString(), atlassianLicenseManager.getLicense().get().getCreationZonedDate());
         // Uses the subscription end date if present, else n/a, so the value is either a date
         // object or a string.
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_ENDDATE.toString(), atlassianLicenseManager.getLicense().get().getSubscriptionEndZonedDate().isPresent() ? atlassianLicenseManager.getLicense().get().getSubscriptionEndZonedDate().get() : NOT_AVAILABLE );
      } else if(isSRLicenseInstalled()){
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_MARKETPLACE.toString(), MARKETPLACE_SERVICE_ROCKET);
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TYPE.toString(), retrieveSRLicenseInfo(LICENSE_TYPE));
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_TIER.toString(), retrieveSRLicenseInfo(TIER));
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_STARTDATE.toString(), retrieveSRLicenseInfo(START_DATE));
         map.put(ConfluenceDataEventServiceImpl.ADDON_INFO.APP_LICENSE_ENDDATE.toString(), retrieveSRLicenseInfo(END_DATE));
      }

      return Collections.unmodifiableMap(map);
   }

   /**
    * Uses the same precedence as getLicenseInfoForAnalytics but fills only marketplace, type and
    * expiry date; for the marketplace license the expiry date, not the subscription end date, is
    * used.
    */
   @Override
   public Map<String, Object> getAddonAvailabilityForAnalytics(){
      Map<String, Object> map = new HashMap<>();

      if(isAtlassianLicenseInstalled()){
         map.put(APPS_AVAILABILITY_LICENSE_MARKETPLACE, MARKETPLACE_ATLASSIAN);
         map.put(APPS_AVAILABILITY_LICENSE_TYPE, atlassianLicenseManager.getLicense().get().getLicenseType().toString());
         map.put(APPS_AVAILABILITY_LICENSE_EXPIRY_DATE, atlassianLicenseManager.getLicense().get().getExpiryZonedDate().isPresent() ? atlassianLicenseManager.getLicense().get().getExpiryZonedDate().get() : NOT_AVAILABLE);
      } else if(isSRLicenseInstalled()){
         map.put(APPS_AVAILABILITY_LICENSE_MARKETPLACE, MARKETPLACE_SERVICE_ROCKET);
         map.put(APPS_AVAILABILITY_LICENSE_TYPE, retrieveSRLicenseInfo(LICENSE_TYPE));
         map.put(APPS_AVAILABILITY_LICENSE_EXPIRY_DATE, retrieveSRLicenseInfo(END_DATE));
      }

      return Collections.unmodifiableMap(map);
   }

   /**
    * Verifies the license afresh on every call and reads one value from it; any exception,
    * including a failed verification, yields n/a, as does an unknown key.
    */
   private Object retrieveSRLicenseInfo(String key){
      try{
         LicenseContent content = ralneRoLicenseManager.verify();
         switch (key){
            case LICENSE_TYPE:
               // The type comes from DualLicenseHelper's evaluation check, not from the verified
               // content.
               return isEvaluation() ? EVALUATION:COMMERCIAL;
            case TIER:
               // The extra payload is cast to HashMap; if it is some other type or null, the
               // resulting exception is caught and n/a is returned.
               return ((HashMap)content.getExtra()).get(ATLASSIAN_LICENSE_RESTRICTION_USER_COUNT_RESTRICTION);
            case START_DATE:
               return content.getNotBefore();
            case END_DATE:
               return content.getNotAfter();
            default:
               return NOT_AVAILABLE;
         }
      }catch(Exception e){
         return NOT_AVAILABLE;
      }
   }

   /**
    * Starts from the generic invalid-license title and no-license message, naming the plugin by
    * the other license's subject; these stand when no marketplace error is reported.
    */
   @Override
   public String getLicenseErrorMessage() {
      String title = i18nResolver.getText(DUAL_LICENSE_INSTALLATION_INVALID_LICENSE);
      String pluginName = ralneRoLicenseManager.getLicenseParam().getSubject();
      String details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_NO_LICENSE, pluginName);

      // When DualLicenseHelper reports a marketplace license error, the plugin name switches to
      // the marketplace license's name, and the title and message follow the error kind.
      LicenseError licenseError = DualLicenseHelper.getException().getAtlassianLicenseError();
      if( licenseError != null){
         PluginLicense pluginLicense = atlassianLicenseManager.getLicense().get();
         pluginName = pluginLicense.getPluginName();
         switch (licenseError){
            case EXPIRED:
               title = i18nResolver.getText(ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_EXPIRED);
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_EXPIRED, pluginName);
               break;
            case TYPE_MISMATCH:
               // Only this title and the default one are given the plugin name as an argument.
               title = i18nResolver.getText(ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_TYPE_MISMATCH, pluginName);
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_TYPE_MISMATCH, pluginName, pluginLicense.getLicenseType().toString());
               break;
            case USER_MISMATCH:
               title = i18nResolver.getText(ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_USER_MISMATCH);
               // The message includes the license edition, read with get, so this branch needs the
               // edition to be present.
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_USER_MISMATCH, pluginName, pluginLicense.getEdition().get().toString());
               break;
            // Only the message changes here; the title stays the generic invalid-license one.
            case EDITION_MISMATCH:
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_EDITION_MISMATCH, pluginName, pluginLicense.getEdition().get().toString());
               break;
            case VERSION_MISMATCH:
               title = i18nResolver.getText(ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_VERSION_MISMATCH);
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_VERSION_MISMATCH, pluginName);
               break;
            // Any other error kind falls back to the default title and message, both naming the
            // plugin.
            default:
               title = i18nResolver.getText(ERROR_TITLE_ATLASSIAN_LICENSE_ERROR_DEFAULT, pluginName);
               details = i18nResolver.getText(ERROR_MESSAGE_ATLASSIAN_LICENSE_ERROR_DEFAULT, pluginName);
               break;
         }
      }

      return renderGeneralErrorMessage(title, details);
   }

   /**
    * Renders the shared error template with the default Velocity context plus title and message
    * entries.
    */
   private String renderGeneralErrorMessage(String title, String message) {
      final Map<String, Object> map = MacroUtils.defaultVelocityContext();
      map.put(TITLE, title);
      map.put(MESSAGE, message);

      return velocityHelperService.getRenderedTemplate(TEMPLATE_MACRO_GENERAL_ERROR_MESSAGE, map);
   }

   /**
    * Any exception from the license manager counts as not installed.
    */
   private boolean isAtlassianLicenseInstalled(){
      try{
         return atlassianLicenseManager.getLicense().isDefined();
      }catch(Exception e){
         return false;
      }
   }

   /**
    * Counts as installed only when verification returns content; a failing verification throws and
    * is treated as not installed.
    */
   private boolean isSRLicenseInstalled(){
      try{
         return ralneRoLicenseManager.verify() != null;
      }catch(Exception e){
         return false;
      }
   }
}
