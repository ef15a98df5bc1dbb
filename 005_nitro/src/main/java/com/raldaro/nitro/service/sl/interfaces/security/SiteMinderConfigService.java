/*
 * Finds the default SecSmConfig configuration and stores a changed one.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.siteminder.SecSmConfig;

public interface SiteMinderConfigService {

	public abstract SecSmConfig findDefaultSmConfig();
	
	public abstract void storeSmConfig(SecSmConfig smConfig);
}
