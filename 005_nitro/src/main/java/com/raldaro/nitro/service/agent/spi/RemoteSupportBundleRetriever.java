/*
 * Remote manager that says whether it can produce a support bundle and writes one to an output
 * stream, reporting progress asynchronously.
 */
package com.raldaro.nitro.service.agent.spi;

import java.io.OutputStream;

public interface RemoteSupportBundleRetriever extends RemoteManagerBase {

	public boolean supportsRetrieveSupportBundle();
	
	public void retrieveSupportBundle(AsyncOperationProgress<Void> progress, OutputStream outputStream);

}
