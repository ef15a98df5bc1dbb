/*
 * Reads and writes an AuditingRecord as an auditingRecord element for JiBX, handing attribute and
 * body handling to static methods on AuditingRecord. Unmarshalling gets an instance, reads the
 * start tag's attributes, then the body, then consumes the end tag; marshalling follows the same
 * order inside a pushed namespace set.
 */
package com.raldaro.nitro.service.auditing;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** JiBX generated class - do not modify. */
public class JiBX_MonitoringPoliciesAuditingRecord_access implements IUnmarshaller,
    IMarshaller
{

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(null, "auditingRecord");
    }

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws
        JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null obj makes AuditingRecord build a new instance; otherwise the object passed in,
        // which must be an AuditingRecord, is used.
        AuditingRecord instance = (AuditingRecord)
                (obj == null ? AuditingRecord.JiBX_MonitoringPolicies_newinstance_1_0(null, ctx) : obj);
        ctx.parseToStartTag(null, "auditingRecord");
        instance = AuditingRecord.JiBX_MonitoringPolicies_unmarshalAttr_1_0(instance, ctx);
        ctx.parsePastStartTag(null, "auditingRecord");
        instance = AuditingRecord.JiBX_MonitoringPolicies_unmarshal_1_2(instance, ctx);
        ctx.parsePastCurrentEndTag(null, "auditingRecord");
        
        return instance;
    }

	public final void marshal(Object obj, IMarshallingContext ictx) throws
			JiBXException {
        MarshallingContext ctx
            = (MarshallingContext)ictx;
		ctx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
		
		AuditingRecord instance = (AuditingRecord)obj;
		
		ctx.startTagAttributes(0, "auditingRecord");
		AuditingRecord.JiBX_MonitoringPolicies_marshalAttr_1_2(instance, ctx);
		ctx.closeStartContent();
		AuditingRecord.JiBX_MonitoringPolicies_marshal_1_3(instance, ctx);
		ctx.endTag(0, "auditingRecord");

		ctx.popNamespaces();
	}

	/**
	 * True only for the exact string naming AuditingRecord; any other value gives false.
	 */
	public final boolean isExtension(String uri) {
        if(!uri.equals("com.raldaro.nitro.service.auditing.AuditingRecord")) {
            return false;
        } else {
            return true;
        }
	}

}
