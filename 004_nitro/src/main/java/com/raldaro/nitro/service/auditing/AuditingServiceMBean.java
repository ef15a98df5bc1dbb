package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.NitrogenBroadcastingService;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * The MBean interface for the auditing service.
 *
 */
public interface AuditingServiceMBean extends AbstractNitrogenServiceMBean, NitrogenBroadcastingService
{
    /**
     * Add an entry to the system audit log.
     * @param aRecord   entry to add
     */
    void audit(AuditingRecord aRecord);

    /**
     * Retrieve the amount of recent log entries requested
     * 
     * @param numberEntries buffer size
     *
     * @return the buffer size number of latest entries otherwise latest buffer size entries.
     */
    List<AuditingRecord> getLog(int numberEntries);

    /**
     * Retrieve all entries from startDate to endDate.
     * 
     * @param startDate earliest entry to retrieve
     * @param endDate latest entry to retrieve
     * 
     * @return all entries between startDate and endDate or an empty list, if no records are available in the given timeframe.
     */
    List<AuditingRecord> getLog(Date startDate, Date endDate);

    /**
     * Export the audit log into an XML string.
     * 
     * @param since the earliest date for audit records
     * @param till the latest date for audit records
     * 
     * @return a XML representation of the audit log, with all records containing a date stamp between {@code since}
     *      and {@code till}
     * @throws AuditingLogExportException if an exception occurred while exporting the log entries
     */
    String exportAuditingLog(Date since, Date till) throws AuditingLogExportException;

    /**
     * Export the audit log into the {@code OutputStream}.
     * 
     * @param since earliest audit record date
     * @param till latest audit record date
     * @param output place the data to write to
     * 
     * @throws AuditingLogExportException if there was an exception creating the XML
     */
    void exportAuditingLog(Date since, Date till, OutputStream output)
    throws AuditingLogExportException;
}
