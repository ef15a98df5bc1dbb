package com.raldaro.nitro.service.sl.interfaces.auditing;

import com.raldaro.nitro.service.auditing.AuditingRecord;

import java.util.Date;
import java.util.List;

/**
 * getAuditLog(int) returns the most recent count records, rather than a date window. getActionURL
 * throws IllegalArgumentException when no URL can be built, instead of returning null. The audit
 * method accepts the internal AuditingRecord type, not the AuditRecord view that the queries
 * return.
 */
public interface AuditService {
    /**
     * Get the audit log for the given date range.
     * @param fromDate the start date
     * @param untilDate the end date
     * @return the audit log for the given date range
     */
    List<AuditRecord> getAuditLog(Date fromDate, Date untilDate);

    /**
     * Gets the last count audit log records.
     * @param count
     * @return the last count audit log records
     */
    List<AuditRecord> getAuditLog(int count);

    /**
     * Delegates audit logging to the appropriate adapter based on the source of the message.
     * @param record Audit record
     */
    void audit(AuditingRecord record);

    /**
     * Returns the URL for the site's audit view for the specified
     * view.
     *
     * @param auditRecordId ID to use in building the view URL
     * @return URL for the audit view associated with the id
     * @throws java.lang.IllegalArgumentException thrown if the URL cannot be built
     */
    String getActionURL(String auditRecordId);
}
