/*
 * Source of installer bytes, opened as an input stream that may throw IOException.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.IOException;
import java.io.InputStream;

public interface InstallerData {
    
	public InputStream openInstallerInputStream() throws IOException;
	

}
