package com.raldaro.nitro.service.agent.spi;

import java.io.InputStream;
import java.util.Set;

public interface RemoteInstallerHandler extends PlatformAware {
	/**
	 * Handle to a deployment in progress. Completion is reported once to the
	 * InstallationStatusListener, after which getStatusMessage can be read.
	 */
	public interface InstallationStatus {
		
		/**
		 * Gets the percent the installation has completed. Value should be in the range of 0..100 
		 * 
		 *  
		 * @return the percentage, from 0 to 100
		 */
		public float getPctComplete();
		
		/**
		 * Returns the 1-based phase of the deployment. This allows the installation status listeners to
		 * have a progress bar with phases instead of one single progress bar attempting to cover all phases
		 */
		public int getPhase();
		
		
		/**
		 * Requests the deployment to be canceled. The installer has to track cancellation status
		 * and, once the operation is aborted, it must report the status to the listener.
		 * 
		 * Method does not return a value, since if cancellation is not supported, we can always throw
		 * an {@link UnsupportedOperationException}. 
		 */
		public void cancel();
		
		/**
		 * Returns {@code true} if the deployment has been completed successfully (with or without errors)
		 * or interrupted. The progress bars can be de-activated at this point, and {@link #getStatusMessage()}
		 * can be called. 
		 * 
		 * @return the new completion status
		 */
		public boolean isComplete();
		
		
		/**
		 * Specifies if the deployment has been successfult or not. 
		 * 
		 * @return <code>true</code> if the deployment was successful
		 */
		public boolean isSuccessful();
		
		
		/**
		 * Returns {@code true} if the deployment has been interrupted via {@link #cancel()}. 
		 * 
		 * @return the new cancellation status
		 */
		public boolean isCancelled();
		
		
		/**
		 * Returns a status message associated with the given data. Message is available
		 * upon a completion of {@link RemoteInstallerHandler#installPackage(String, String, InputStream, InstallationStatusListener)}
		 * call, including cases when deployment was interrupted or exception occurred. 
		 * 
		 * @return non-<code>null</code> status message if available; otherwise - <code>null</code>
		 */
		public String getStatusMessage();
	}	
	
	
	public interface InstallationStatusListener {
		/**
		 * Called when the deployment completes, fails or is cancelled.
		 */
		public void installationCompleted(InstallationStatus status);
	}	
	

	public String getName();
	
	
	
	public RemoteAgentHome getRemoteAgentHome();
	
	
	
	/**
	 * Only installers whose type appears in this set are accepted by this handler.
	 */
	public Set<String> getAcceptedInstallerTypes();
	

	/**
	 * Returns right away with a status handle, while the listener is told when the deployment
	 * completes; itype should be one of the accepted installer types.
	 */
	public
	InstallationStatus
	installPackage(
		String fname,
		String itype, 
		InputStream pkgData,
		InstallationStatusListener statusListener)
		;
	
	
	/**
	 * Drops deployments that are still queued.
	 */
	public
	void
	clearDeploymentQueue()
	;
	
}
