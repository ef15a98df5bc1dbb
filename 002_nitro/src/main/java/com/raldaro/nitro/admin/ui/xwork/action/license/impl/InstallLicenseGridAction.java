/*
 * Shows which server features are licensed and lets the user install or remove license files.
 * execute builds an InstallLicenseGridState with seven feature flags, the licensed cartridge names
 * and the locale, and stores it under "#{dialog.data}"; install and removeLicense read that state
 * back, reset its flags, act through the licensing service and then refresh the feature flags from
 * it. installHelper finds the license file either on the server's file system or in the multipart
 * upload and imports it only if no error was recorded.
 */
package com.raldaro.nitro.admin.ui.xwork.action.license.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.state.license.impl.InstallLicenseGridState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.license.LicenseAction;
import com.raldaro.nitro.admin.ui.xwork.action.license.LicenseActionConstants;
import com.raldaro.nitro.service.sl.interfaces.licensing.InvalidLicenseException;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class InstallLicenseGridAction extends LicenseAction {

	private static final LogCategory CAT = LogCategory.getInstance(InstallLicenseGridAction.class);
	/**
	 * Loaded per instance from the license message bundle; the keys read from it are the error
	 * texts set on the state.
	 */
	private transient ResourceBundle msgBundle = ResourceBundle.getBundle(LicenseActionConstants.LICENSE_MESSAGE_BUNDLE);
	private File licenseFile ;
	private boolean fromError = false;
	private static String fromErrorKey = "fromError";
	
	/**
	 * @return "success"
	 */
	@Override
	public String execute() {
		// Display the grid
		final InstallLicenseGridState state = new InstallLicenseGridState(
		    getLicensingService().isFeatureLicensed("cartridge_installation"),
		    getLicensingService().isFeatureLicensed("config_management"),
		    getLicensingService().isFeatureLicensed("data_archiving"),
		    getLicensingService().isFeatureLicensed("high_availability"),
		    getLicensingService().isFeatureLicensed("ldap_integration"),
		    getLicensingService().isFeatureLicensed("performance_calendars"),
		    getLicensingService().isFeatureLicensed("request_trace_analysis"),
			getLocale()
		);
		state.setCartridgeLicenseNames(getLicensingService().getCartridgesLicensed());
		setValue( "#{dialog.data}", state );
		
		state.setFromError(fromError);
		return SUCCESS; 
		
	}
	
	public String install() {
		InstallLicenseGridState state = null;
		try
		{
			state = (InstallLicenseGridState) getValue( "#{dialog.data}" );
		}
		catch(ClassCastException ce)
		{
			CAT.log( "errorSessionSharing", String.valueOf(ce), ce );
			throw new SessionSharingException(ce);
		}

		if ( state == null ) { return "failure"; }
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		// Marks the state as coming from an install, whereas removeLicense sets this flag to
		// false.
		state.setIsFromLicense(true);
		
		// Save the result
		try {
			 
			
			installHelper(state);
		
			// installHelper reports file problems by setting the error flag instead of throwing,
			// so saved is set only when no such flag was raised; the feature flags are refreshed
			// in both cases unless an exception escapes.
			if (!state.getIsError())
				state.setIsSaved(true);
			// update feature Licensed
			updateFeatureLicensed(state);	
		} catch (Exception e) {

			CAT.log( "errorInstalling", String.valueOf(e), e );
			
			state.setIsError(true);
			state.setIsSaved(false);
			// Exceptions from the import, such as InvalidLicenseException, or from casting a
			// request that is not multipart, end here.
			state.setErrorMsg(Utility.getExceptionMessage(e));
		}

		return SUCCESS;
	}
	private void installHelper(InstallLicenseGridState state) throws InvalidLicenseException 
	{
		
		// With upload unselected, getFileName is taken as a path on the server; a missing path and
		// a path that is not a regular file, such as a directory, get different messages.
		if (!state.getSelectUpload()) {
			licenseFile = new File(state.getFileName());
			
			if (!licenseFile.exists()) {
				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(msgBundle.getString("no_license_file_exists_on_server"));
				
			}else if (!licenseFile.isFile()) {
				state.setIsError(true);
				state.setIsSaved(false);
				state.setErrorMsg(msgBundle.getString("no_license_file_exists_on_server2"));
			
			}
		} else {
		
			
			MultiPartRequestWrapper multiWrapper = (MultiPartRequestWrapper) this.getServletRequest();
			
			// Each multipart error is passed to setErrorMsg in order before the state is flagged
			// as failed.
			if (multiWrapper.hasErrors()) {
				Iterator errorIter = multiWrapper.getErrors().iterator();
				String error;
				while (errorIter.hasNext()) {
					error = (String) errorIter.next();					
					state.setErrorMsg(error);
					
				}	
				state.setIsError(true);
				state.setIsSaved(false);
			} else {

				Enumeration fileParameterNames = multiWrapper
						.getFileParameterNames();

				if (fileParameterNames != null
						&& fileParameterNames.hasMoreElements()) {

					// Only the first file parameter, and the first file under it, is used.
					String inputName = (String) fileParameterNames
							.nextElement();
					File[] files = multiWrapper.getFiles(inputName);

					if (files != null && files.length > 0) {
						licenseFile = files[0];
						
						if (licenseFile==null||!licenseFile.exists()) {

							state.setErrorMsg(msgBundle.getString("license_file_not_uploaded"));
							state.setIsError(true);
							state.setIsSaved(false);
							
						}
					} else {

						state.setErrorMsg(msgBundle.getString("license_file_not_uploaded"));
						
						state.setIsError(true);
						state.setIsSaved(false);
					}

				}

			}
		}
		
		// The import runs only when every check above passed; its exception propagates to install.
		if (!state.getIsError())
			getLicensingService().importLicenseFromFile(licenseFile.getAbsolutePath());
	}
	
	/**
	 * Re-reads every feature flag and the cartridge list from the licensing service so the grid
	 * shows the state after an install or removal.
	 */
	private void updateFeatureLicensed(InstallLicenseGridState state) {
		
		state.setServerfeatureCartridgeInstallation(getLicensingService().isFeatureLicensed("cartridge_installation"));
		state.setServerfeatureConfigurationManagement(getLicensingService().isFeatureLicensed("config_management"));
		state.setServerfeatureDataArchivingTrending(getLicensingService().isFeatureLicensed("data_archiving"));
		state.setServerfeatureHighAvailability(getLicensingService().isFeatureLicensed("high_availability"));
		state.setServerfeatureLdapIntegration(getLicensingService().isFeatureLicensed("ldap_integration"));
		state.setServerfeaturePerformanceCalendars(getLicensingService().isFeatureLicensed("performance_calendars"));
		state.setServerfeatureRequestTraceAnalysis(getLicensingService().isFeatureLicensed("request_trace_analysis"));
		state.setCartridgeLicenseNames(getLicensingService().getCartridgesLicensed());
		
		
	}
	/**
	 * Removes licenses
	 * 
	 * @return "success"
	 */
	public String removeLicense() {
		
		InstallLicenseGridState state = null;
		try
		{
			state = (InstallLicenseGridState) getValue( "#{dialog.data}" );
		}
		catch(ClassCastException ce)
		{
			CAT.log( "errorSessionSharing", String.valueOf(ce), ce );
			throw new SessionSharingException(ce);
		}

		if ( state == null ) { return "failure"; }
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();
		state.setIsFromLicense(false);
		

		try {

			// Licenses are removed one serial number at a time; if one removal throws, earlier
			// ones stay removed, later ones are skipped and saved stays false.
			List<String> deleteCandidates = state.getSelectedItems();
			
			for (String serialNumber : deleteCandidates) {
				getLicensingService().removeLicense(serialNumber);

			}
			state.setIsSaved(true);

		} catch (Exception e) {
			

			CAT.log( "errorUninstalling", String.valueOf(e), e );
			
			state.setIsError(true);
			state.setErrorMsg(e.toString());
			
			return SUCCESS;	
		} finally
		{
			// Runs on both paths, including the early return in the catch, so the flags reflect
			// what the service reports after the attempt.
			updateFeatureLicensed(state);
		}
		return SUCCESS;
	}
	
	public void setFromError(boolean fromError){
		this.fromError = fromError;
		
	}

	


}
