/*
 * Builds a LicensingSummary from the licensing service. It counts installed licenses and splits
 * them into expired and expiring-within-30-days by expiration date. It then asks the service
 * whether each of seven named features is licensed. A static getInstance keeps one shared wrapper
 * around the licensing service passed on its first call.
 */
package com.raldaro.nitro.wcf.type.license;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class LicenseServiceWrapper {
	private final static LogCategory CAT = LogCategory.getInstance(LicenseServiceWrapper.class);
	
	private Licensing licensingService;
	private static LicenseServiceWrapper mOnlyInstance = null;
	
	/**
	 * The first call fixes the licensing service; arguments to later calls are ignored and the
	 * same wrapper is returned.
	 */
	public static LicenseServiceWrapper getInstance(Licensing licensing) {
		
		if(mOnlyInstance == null) {
			mOnlyInstance = new LicenseServiceWrapper(licensing);
		}
		
		return mOnlyInstance;
	}
	public LicenseServiceWrapper(Licensing licensing) {
		licensingService = licensing;
	}
	
	
	
	public LicensingSummary getLicensingSummary(){
		
		LicensingSummary summary = new LicensingSummary();
		
		Set<LicenseInfo> licenseInfos = licensingService.getLicenses();
		
		int expiring = 0;
		int expired = 0;
		
		// With a null set all three counts stay 0, but the feature flags below are still queried.
		if(licenseInfos != null){
			summary.setNum_installed_licenses(licenseInfos.size());
			
			Calendar cl = Calendar.getInstance();
			Date currentDate = cl.getTime();
			cl.add(Calendar.DAY_OF_MONTH, 30);
			Date thirtyDay = cl.getTime();
			
			for (LicenseInfo license : licenseInfos) {
				try {
					Date expirationDate = license.getExpirationDate();
					// Both cut-offs come from one calendar read. A license expiring in 10 days
					// counts as expiring, one expiring in 45 days counts as neither, and one dated
					// yesterday counts as expired.
					if (expirationDate.before(currentDate))
						expired++;
					else if(expirationDate.before(thirtyDay))
						expiring++;
				} catch (Exception e) {
					// A license whose date check throws, such as one with a null date, is still
					// counted as installed but in neither expiry count.
					CAT.debug("Could not check expiration date", e);
				}
			}
			
			summary.setNum_expired_licenses(expired);
			summary.setNum_expiring_licenses(expiring);
		}
		
		summary.setFeatureCartridgeInstallationEnabled( licensingService.isFeatureLicensed("cartridge_installation"));
		summary.setFeatureConfigurationManagementEnabled(licensingService.isFeatureLicensed("config_management"));
		summary.setFeatureDataArchivingTrendingEnabled( licensingService.isFeatureLicensed("data_archiving"));
		summary.setFeatureHighAvailabilityEnabled( licensingService.isFeatureLicensed("high_availability"));
		summary.setFeatureLdapIntegrationEnabled( licensingService.isFeatureLicensed("ldap_integration"));
		summary.setFeaturePerformanceCalendarsEnabled( licensingService.isFeatureLicensed("performance_calendars"));
		summary.setFeatureRequestTraceAnalysisEnabled( licensingService.isFeatureLicensed("request_trace_analysis"));
		
		return summary;
	}
}
