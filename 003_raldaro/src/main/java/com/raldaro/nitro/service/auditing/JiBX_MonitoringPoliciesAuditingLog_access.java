/*
 * Reads and writes an AuditingLog as an auditingLog element for JiBX, handing attribute and body
 * handling to static methods on AuditingLog. Unmarshalling gets an instance, reads the start tag's
 * attributes, then the body, then consumes the end tag; marshalling follows the same order inside
 * a pushed namespace set.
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
public class JiBX_MonitoringPoliciesAuditingLog_access implements IUnmarshaller,
    IMarshaller
{

    /**
     * True only when the parser sits on an auditingLog start tag, so a caller can test for the
     * element before unmarshalling.
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(null, "auditingLog");
    }

	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws
        JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null obj makes AuditingLog build a new instance; otherwise the object passed in, which
        // must be an AuditingLog, is used.
        AuditingLog instance = (AuditingLog)
                (obj == null ? AuditingLog.JiBX_MonitoringPolicies_newinstance_1_0(null, ctx) : obj);
        ctx.parseToStartTag(null, "auditingLog");
        instance = AuditingLog.JiBX_MonitoringPolicies_unmarshalAttr_1_0(instance, ctx);
        ctx.parsePastStartTag(null, "auditingLog");
        instance = AuditingLog.JiBX_MonitoringPolicies_unmarshal_1_0(instance, ctx);
        ctx.parsePastCurrentEndTag(null, "auditingLog");
        
        return instance;
    }

	public final void marshal(Object obj, IMarshallingContext ictx) throws
			JiBXException {
        MarshallingContext ctx
            = (MarshallingContext)ictx;
		ctx.pushNamespaces("com.raldaro.nitro.service.auditing.JiBX_MonitoringPoliciesFactory");
		
		AuditingLog instance = (AuditingLog)obj;
		
		ctx.startTagAttributes(0, "auditingLog");
		AuditingLog.JiBX_MonitoringPolicies_marshalAttr_1_0(instance, ctx);
		// Attributes must be written before the start tag is closed; after this call only body
		// content can follow.
		ctx.closeStartContent();
		AuditingLog.JiBX_MonitoringPolicies_marshal_1_0(instance, ctx);
		ctx.endTag(0, "auditingLog");

		ctx.popNamespaces();
	}

	public final boolean isExtension(String uri) {
        if(!uri.equals("com.raldaro.nitro.service.auditing.AuditingLog")) {
            return false;
        } else {
            return true;
        }
	}

}
