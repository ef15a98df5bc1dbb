/*
 * Starts a Process from a command array, an environment map, a working directory and an
 * error-collection flag, and also reports platform details.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.IOException;
import java.util.Map;

public interface RemoteRuntime

	extends RemoteManagerBase, PlatformAware

{
	public
	Process
	exec(
			String[] cmdArr,
			Map<String, String> env,
			String wd,
			boolean collectErrors)
			throws IOException
			;

}
