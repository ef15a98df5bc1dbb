package com.raldaro.nitro.service.sl.interfaces.reporting;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * ScheduledReport is a service layer interface for the ScheduledReport entity.
 */
public interface ScheduledReport extends EntityInfo, VersionInfo {
	
    /**
     * Method getID.
     * @return String
     */
    String getID();

	/**
	 * Method getName.
	 * @return String
	 */
	@Override
	String getName();

	/**
	 * Method setName.
	 * @param name String
	 */
	void setName(String name);

	/**
	 * Method getScheduleId.
	 * @return String
	 */
	String getScheduleId();

	/**
	 * Method setScheduleId.
	 * @param scheduleId String
	 */
	void setScheduleId(String scheduleId);

	/**
	 * Method isDisabled.
	 * @return boolean
	 */
	boolean isDisabled();

	/**
	 * Method setDisabled.
	 * @param isDisabled boolean
	 */
	void setDisabled(boolean isDisabled);

	/**
	 * Method getNumResultsRetained.
	 * @return int
	 */
	int getNumResultsRetained();

	/**
	 * Method setNumResultsRetained.
	 * @param numResultsRetained int
	 */
	void setNumResultsRetained(int numResultsRetained);

	/**
	 * Method getReportContext.
	 * @return ReportContext
	 */
	ReportContext getReportContext();

}
