/*
 * Exposes one audit entry, adding user name, service, operation, timestamp and entity ID to
 * EntityInfo.
 */
package com.raldaro.nitro.service.sl.interfaces.auditing;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.sql.Timestamp;

public interface AuditRecord extends EntityInfo {
    String getUserName();
    String getServiceName();
    String getOperationName();
    Timestamp getTimeStamp();
    String getEntityId();
}
