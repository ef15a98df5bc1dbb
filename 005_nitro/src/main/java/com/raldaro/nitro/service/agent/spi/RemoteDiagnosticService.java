/*
 * Remote manager giving access to files: it lists all log file names and reads a named file either
 * by copying it into an output stream or by opening an input stream. Both ways of reading can
 * throw IOException.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface RemoteDiagnosticService

	extends RemoteManagerBase

{
   
	public
	Collection<String>
	listAllLogFiles()
	;
	
	
	
	public
	void
	retrieveFile(
			String fileName,
			OutputStream os)
			throws IOException
			;
	
	public
	InputStream
	createFileInputStream(
			String fileName)
			throws IOException
			;
	
}
