package com.raldaro.nitro.service.sl.interfaces.auditing;

import java.sql.Timestamp;

/**
 * Management of the auditing information for unmanaged resources, with type-safe accessors for setting and
 * getting the audit values.
 */
public interface AuditableEvent {
	/**
	 * Only the ID has no setter, so it stays fixed once the event is created.
	 */
	String getId();

	String getUserName();

	void setUserName(String userName);

	String getServiceName();

	void setServiceName(String serviceName);

	String getMethodName();

	void setMethodName(String methodName);

	Timestamp getTimeStamp();

	void setTimeStamp(Timestamp timeStamp);

	String getData();

	void setData(String data);

	String getName();

	void setName(String name);

	String getEntityId();

	void setEntityId(String entityId);

	String getOldVersion();

	void setOldVersion(String oldVersion);

	String getNewVersion();

	void setNewVersion(String newVersion);

	/**
	 * Service is an int code, unlike serviceName beside it, which is a String. This interface does
	 * not define the code's values.
	 */
	int getService();

	void setService(int service);
}
