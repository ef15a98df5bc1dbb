/*
 * Serves audit log queries and audit writes through an injected AuditingServiceMBean, which must
 * be set with setAuditingServiceMBean before use. Both getAuditLog forms fetch raw AuditingRecord
 * lists and pass them through wrapLog, which turns each entry into an AuditRecordBean in the same
 * order. wrap performs the same single conversion for the AbstractServiceBean base. audit forwards
 * records unchanged, and action URLs come from AuditActionConstants.
 */
package com.raldaro.nitro.service.sl.impl.auditing;

import com.raldaro.nitro.service.auditing.AuditActionConstants;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditRecord;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditServiceBean extends AbstractServiceBean implements AuditService {

	protected AuditingServiceMBean auditingServiceMBean;

	public List<AuditRecord> getAuditLog(Date aFrom, Date aTill) {
		List<AuditingRecord> rawLog = auditingServiceMBean.getLog(aFrom, aTill);
		return wrapLog(rawLog);
	}

	private List<AuditRecord> wrapLog(List<AuditingRecord> rawLog) {
		// A fresh ArrayList is built on every call, so callers can change it without touching the
		// raw log. An empty raw log yields an empty list.
		List<AuditRecord> log = new ArrayList<AuditRecord>();
		for (AuditingRecord rawRecord : rawLog) {
			AuditRecord record = new AuditRecordBean(rawRecord);
			log.add(record);
		}
		return log;
	}

	public List<AuditRecord> getAuditLog(int aLastRecordeNum) {
		List<AuditingRecord> rawLog = auditingServiceMBean.getLog(aLastRecordeNum);
		return wrapLog(rawLog);
	}

	public AuditingServiceMBean getAuditingServiceMBean() {
		return auditingServiceMBean;
	}

	public void setAuditingServiceMBean(AuditingServiceMBean aAuditingServiceMBean) {
		auditingServiceMBean = aAuditingServiceMBean;
	}

	@Override
	protected EntityInfo wrap(Object aObject) throws FinderException {
		// The cast requires the base class to pass AuditingRecord instances; any other type throws
		// ClassCastException.
		return new AuditRecordBean((AuditingRecord) aObject);
	}

	public void audit(AuditingRecord aRecord) {
		auditingServiceMBean.audit(aRecord);
	}

	public String getActionURL(String aServiceClass) {
		return AuditActionConstants.getActionURL(aServiceClass);
	}



}
