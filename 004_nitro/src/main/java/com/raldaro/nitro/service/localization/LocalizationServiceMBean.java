/*
 * Management interface for localization: string lookups with an explicit or server-default locale,
 * plus registering and removing bundle files per cartridge and component.
 */
package com.raldaro.nitro.service.localization;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.List;
import java.util.Locale;

public interface LocalizationServiceMBean
   extends AbstractNitrogenServiceMBean
{
   String getLocalizedString(String cartridge, String component, String key, Locale locale, String defaultValue);

   String getLocalizedString(String cartridge, String component, String key, String defaultValue);

   void registerResource(String cartridge, String component, List<String> resources, String baseName);

   void unregisterResource(String cartridge, String component);
} // interface LocalizationServiceMBean
