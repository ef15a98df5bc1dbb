package com.raldaro.nitro.service.sl.interfaces.auditing;

import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLCriteria;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLCriteriaBuilder;
import com.raldaro.nitro.service.sl.interfaces.criterion.SLCriteriaRuntimeException;

import java.util.Date;
import java.util.List;

public interface AuditService {
	List<AuditRecord> getAuditLog(Date startTime, Date endTime);

	/**
	 * Returns the "count" most recent audits.
	 * 
	 * @param count
	 */
	List<AuditRecord> getAuditLog(int count);

	/**
	 * Report audit message with java implemented audit operation.
	 * 
	 * @param auditRecord
	 *            the audit data(see com.raldaro.nitro.service.auditing.AuditingRecord)
	 */
	@Deprecated
	void audit(AuditingRecord auditRecord);

	/**
	 * Report the specified unmanaged auditing info.
	 * 
	 * @param auditable
	 *            the auditing information specified by an unmanged audit event
	 */
	void audit(AuditableEvent auditable);

	/**
	 * Creates a new Auditable object. The current user and current time are automatically applied to the returned
	 * object
	 * 
	 * @return the new audit
	 */
	AuditableEvent newAuditableEvent();

	String getActionURL(String objectId);

	SLCriteriaBuilder getCriteriaBuilder();

	/**
	 * Raw List, so this signature does not fix the element type and callers must cast each entry.
	 * The criteria come from getCriteriaBuilder.
	 */
	List list(final SLCriteria criteria) throws SLCriteriaRuntimeException;

	/**
	 * Returns one AuditableEvent for the criteria. As with list, a criteria failure surfaces as
	 * the unchecked-style SLCriteriaRuntimeException.
	 */
	AuditableEvent uniqueResult(final SLCriteria criteria) throws SLCriteriaRuntimeException;
}
