package com.raldaro.nitro.service.sl.interfaces.reporting;

import com.raldaro.nitro.service.sl.interfaces.UserInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * ReportContext is a service layer interface for the ReportContext entity.
 */
public interface ReportContext extends Serializable, UserInfo {

	/**
	 * Method getReportType.
	 * @return String
	 */
	String getReportType();

	/**
	 * Method getReportId.
	 * @return String
	 */
	String getReportId();

	/**
	 * Method getReportFormat.
	 * @return String
	 */
	String getReportFormat();

	/**
	 * Method setReportFormat.
	 * @param reportFormat String
	 */
	void setReportFormat(String reportFormat);

	/**
	 * Method getParameters.
	 * @return Map<String, Object>
	 */
	@Deprecated
	Map<String, Object> getParameters();

	/**
	 * Method getParameter retrieves the reportParameter value.
	 * @param key String
	 * @return Object
	 */
	@Deprecated
	Object getParameter(String key);
	
	/**
	 * Method setParameter sets the reportParameter value.
	 * @param key String
	 * @param value Object
	 */
	@Deprecated
	void setParameter(String key, Object value);

	/**
	 * Method removeParameter removes the reportParameter value.
	 *
	 * @param key String
	 */
	@Deprecated
	void removeParameter(String key);

	/**
	 * Method getEncodedParameters.
	 * @return String
	 */
	String getEncodedParameters();

	/**
	 * Method setEncodedParameters.
	 * @param reportParams String
	 */
	void setEncodedParameters(String reportParams);

	/**
	 * Method getUserName.
	 * @return String
	 */
	@Override
	String getUserName();

	/**
	 * Method getEmailRecipients.
	 * @return String
	 */
	String getEmailRecipients();

	/**
	 * Method setEmailRecipients.
	 * @param emailRecipients String
	 */
	void setEmailRecipients(String emailRecipients);

	/**
	 * Method getReportName.
	 * @return String
	 */
	String getReportName();

	/**
	 * Method setReportName.
	 * @param reportName String
	 */
	void setReportName(String reportName);

	/**
	 * Method isGeneratedManually.
	 * @return boolean
	 */
	boolean isGeneratedManually();

	/**
	 * Method setGeneratedManually.
	 * @param isGeneratedManually boolean
	 */
	void setGeneratedManually(boolean isGeneratedManually);
}
