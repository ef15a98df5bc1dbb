/*
 * Presents a stored AuditingRecord as a service-layer AuditRecord. Each getter reads straight from
 * the held record at call time.
 */
package com.raldaro.nitro.service.sl.impl.auditing;

import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditRecord;

import java.sql.Timestamp;

public class AuditRecordBean implements AuditRecord {

	protected AuditingRecord mAuditingRecord;

	public AuditRecordBean(AuditingRecord aAuditingRecord) {
		super();
		mAuditingRecord = aAuditingRecord;
	}

	public String getId() {
		return mAuditingRecord.getId();
	}
	
	public String getName() {
		return mAuditingRecord.getName();
	}

	public String getUserName() {
		return mAuditingRecord.getUserName();
	}
	
	public String getServiceName() {
		return mAuditingRecord.getServiceName();
	}

	/**
	 * The operation name is the record's method name, exposed under a different accessor name.
	 */
	public String getOperationName() {
		return mAuditingRecord.getMethodName();
	}

	public Timestamp getTimeStamp() {
		return mAuditingRecord.getTimeStamp();
	}

	public String getEntityId() {
		return mAuditingRecord.getEntityId();
	}

}
