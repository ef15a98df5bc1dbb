/*
 * Looks up localized strings from property-file bundles that callers register per cartridge and
 * component. registerResource turns each file path into a URL keyed by its bare file name and
 * stores a LocalizationClassLoader under the key built by createKey. getLocalizedString finds that
 * loader, asks ResourceBundle for its base name and locale, and returns the caller's default when
 * nothing is registered or the key is missing. unregisterResource drops the loader, so later
 * lookups return the default.
 */
package com.raldaro.nitro.service.localization;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizationService
   extends AbstractNitrogenService
   implements LocalizationServiceMBean
{
   public LocalizationService()
   {
      super();
   }

   // LocalizationServiceMBean implementation /////////////////////////////////////////////

   public String getLocalizedString(String cartridge, String component, String key, Locale locale,
                                    String defaultValue)
   {
      // A pair that was never registered, or was removed by unregisterResource, skips straight to
      // the default value.
      LocalizationClassLoader classLocader = resourceClassLoaders.get(createKey(cartridge, component));

      if (null != classLocader)
      {
         try
         {
            // ResourceBundle looks up candidate resource names built from the base name and locale
            // through the loader's getResource, so the registered bare file names must match those
            // candidates.
            ResourceBundle bundle = ResourceBundle.getBundle(classLocader.getBaseName(), locale, classLocader);
            String message = null;

            message = bundle.getString(key);
            return message;
         }
         catch (MissingResourceException e)
         {
            // Both a missing bundle and a missing key raise MissingResourceException; either is
            // logged as ignored and control falls through to the default.
            CAT.ignoreException("Resource: " + key +
                                " for cartridge: " + cartridge +
                                " and component: " + component +
                                " is not found.", e);
         }
      }
      return defaultValue;
   } // method getLocalizedString

   public String getLocalizedString(String cartridge, String component, String key, String defaultValue)
   {
      // Uses a locale built only from the JVM's user.language property, e.g. "fr" gives Locale fr
      // with no country or variant.
      return getLocalizedString(cartridge, component, key, getServerLocale(), defaultValue);
   } // method getLocalizedString

   public void registerResource(String cartridge, String component, List<String> paths, String baseName)
   {
      Map<String, URL> resources = new HashMap<String, URL>(paths.size());

      for (String path : paths)
      {
         // Only the last path segment becomes the map key, so two paths with the same file name in
         // different directories collide and the later one wins.
         File resource = new File(path);

         try
         {
            resources.put(resource.getName(), resource.toURL());
         }
         catch (MalformedURLException e)
         {
            // A path that cannot be made into a URL is logged and left out; the other files are
            // still registered.
            CAT.log("failed.creating.resource.url", e);
         }
      } // for

      LocalizationClassLoader classLoader = new LocalizationClassLoader(resources, baseName);
      // Replaces any loader already registered for the same cartridge and component.
      resourceClassLoaders.put(createKey(cartridge, component), classLoader);
   } // method registerResource

   public void unregisterResource(String cartridge, String component)
   {
      resourceClassLoaders.remove(createKey(cartridge, component));
   } // method unregisterResource

   // Private interface ///////////////////////////////////////////////////////////////////

   private String createKey(String cartridge, String component)
   {
      // Nulls become empty strings, so null and "" give the same key, e.g. (null, "rules") gives
      // ".rules".
      if (cartridge == null)
      {
         cartridge = "";
      }
      if (component == null)
      {
         component = "";
      }

      // Key is the cartridge and component joined by a "."
      return cartridge + "." + component;
   }

   private Locale getServerLocale()
   {
      return new Locale(System.getProperty("user.language"));
   } // method getServerLocale

   private static final LogCategory CAT = LogCategory.getInstance(LocalizationService.class);

   public static final String LOCALIZATION_COMPONENT_RULE_MESSAGES = "rule_messages";

   // member fields
   private Map<String, LocalizationClassLoader> resourceClassLoaders = new HashMap<String, LocalizationClassLoader>(4);

   private static final String DEFAULT_LANGUAGE = "en";
} // class LocalizationService
