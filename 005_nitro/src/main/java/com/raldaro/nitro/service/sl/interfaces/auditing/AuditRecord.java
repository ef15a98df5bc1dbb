package com.raldaro.nitro.service.sl.interfaces.auditing;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.sql.Timestamp;

public interface AuditRecord extends EntityInfo {
	String getUserName();

	String getServiceName();

	String getOperationName();

	/**
	 * Typed as java.sql.Timestamp, which adds nanosecond precision to Date. AuditableEvent uses
	 * the same type.
	 */
	Timestamp getTimeStamp();

	String getEntityId();

	/**
	 * For the given object, the data holds the XML serialization of that object.
	 * The serialization varies per operation.
	 * 
	 * @return this audit operation, in XML
	 */
	String getData();
}
