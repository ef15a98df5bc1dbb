/*
 * Holds a licensing snapshot as plain mutable fields: how many licenses are installed, expired and
 * expiring, plus seven feature flags, each with a getter and setter that store and return values
 * unchanged.
 */
package com.raldaro.nitro.wcf.type.license;

public class LicensingSummary {
	/**
	 * Every count starts at 0 and every flag at false, so a summary whose setters are never called
	 * reports nothing installed and no feature enabled.
	 */
	private int num_installed_licenses = 0;
	private int num_expired_licenses = 0;
	/**
	 * getLicensingSummary fills this with licenses whose expiration falls from now up to 30 days
	 * ahead; those already past go into num_expired_licenses instead.
	 */
	private int num_expiring_licenses = 0;
	/**
	 * Each flag is filled from isFeatureLicensed with its own feature key, e.g.
	 * cartridge_installation for this one and config_management for the next.
	 */
	private boolean featureCartridgeInstallationEnabled = false;
	private boolean featureConfigurationManagementEnabled = false;
	private boolean featureDataArchivingTrendingEnabled = false;
	private boolean featureHighAvailabilityEnabled = false;
	private boolean featureLdapIntegrationEnabled= false;
	private boolean featurePerformanceCalendarsEnabled = false;
	private boolean featureRequestTraceAnalysisEnabled = false;
	
	/**
	 * Leaves every field at its initializer value.
	 */
	public LicensingSummary() {

	}

	public boolean isFeatureCartridgeInstallationEnabled() {
		return featureCartridgeInstallationEnabled;
	}

	public void setFeatureCartridgeInstallationEnabled(
			boolean featureCartridgeInstallationEnabled) {
		this.featureCartridgeInstallationEnabled = featureCartridgeInstallationEnabled;
	}

	public boolean isFeatureConfigurationManagementEnabled() {
		return featureConfigurationManagementEnabled;
	}

	public void setFeatureConfigurationManagementEnabled(
			boolean featureConfigurationManagementEnabled) {
		this.featureConfigurationManagementEnabled = featureConfigurationManagementEnabled;
	}

	public boolean isFeatureDataArchivingTrendingEnabled() {
		return featureDataArchivingTrendingEnabled;
	}

	public void setFeatureDataArchivingTrendingEnabled(
			boolean featureDataArchivingTrendingEnabled) {
		this.featureDataArchivingTrendingEnabled = featureDataArchivingTrendingEnabled;
	}

	public boolean isFeatureHighAvailabilityEnabled() {
		return featureHighAvailabilityEnabled;
	}

	public void setFeatureHighAvailabilityEnabled(
			boolean featureHighAvailabilityEnabled) {
		this.featureHighAvailabilityEnabled = featureHighAvailabilityEnabled;
	}

	public boolean isFeatureLdapIntegrationEnabled() {
		return featureLdapIntegrationEnabled;
	}

	public void setFeatureLdapIntegrationEnabled(
			boolean featureLdapIntegrationEnabled) {
		this.featureLdapIntegrationEnabled = featureLdapIntegrationEnabled;
	}

	public boolean isFeaturePerformanceCalendarsEnabled() {
		return featurePerformanceCalendarsEnabled;
	}

	public void setFeaturePerformanceCalendarsEnabled(
			boolean featurePerformanceCalendarsEnabled) {
		this.featurePerformanceCalendarsEnabled = featurePerformanceCalendarsEnabled;
	}

	public boolean isFeatureRequestTraceAnalysisEnabled() {
		return featureRequestTraceAnalysisEnabled;
	}

	public void setFeatureRequestTraceAnalysisEnabled(
			boolean featureRequestTraceAnalysisEnabled) {
		this.featureRequestTraceAnalysisEnabled = featureRequestTraceAnalysisEnabled;
	}

	public int getNum_expired_licenses() {
		return num_expired_licenses;
	}

	/**
	 * Count setters do no checks, so any int, including a negative one, is stored as given.
	 */
	public void setNum_expired_licenses(int num_expired_licenses) {
		this.num_expired_licenses = num_expired_licenses;
	}

	public int getNum_expiring_licenses() {
		return num_expiring_licenses;
	}

	public void setNum_expiring_licenses(int num_expiring_licenses) {
		this.num_expiring_licenses = num_expiring_licenses;
	}

	public int getNum_installed_licenses() {
		return num_installed_licenses;
	}

	/**
	 * getLicensingSummary sets this to the size of the license set and leaves it 0 when the set is
	 * null.
	 */
	public void setNum_installed_licenses(int num_installed_licenses) {
		this.num_installed_licenses = num_installed_licenses;
	}

}
