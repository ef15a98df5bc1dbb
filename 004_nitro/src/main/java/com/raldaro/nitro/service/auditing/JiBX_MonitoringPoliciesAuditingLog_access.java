/*
 * Converts an AuditingLog object to and from an auditingLog XML element for the JiBX runtime.
 * Reading creates an instance when none is supplied, has the object read its attributes, then its
 * child content, and finally consumes the end tag. Writing follows the same order. The field
 * handling itself lives in AuditingLog's own JiBX methods; this class only frames the element
 * around them.
 */
package com.raldaro.nitro.service.auditing;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX-specific accessor class for mapping "AuditingLog" class to XML using "MonitoringPolicies-bindings" binding
 * definitions.
 */
public class JiBX_MonitoringPoliciesAuditingLog_access implements IUnmarshaller, IMarshaller
{


    /**
     * Constructor.
     */
    public JiBX_MonitoringPoliciesAuditingLog_access()
    {
        super();
    }

    public final boolean isExtension(int index)
    {
        return true;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        // Matches only the element name auditingLog with a null namespace.
        return ictx.isAt(null, "auditingLog");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        // The cast throws ClassCastException for any other IUnmarshallingContext implementation,
        // because AuditingLog's JiBX methods take the concrete class.
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;

        // create a new instance if none was supplied
        if (obj == null)
        {
            obj = AuditingLog.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        }
        AuditingLog newobj = (AuditingLog)obj;

        // direct unmarshalling of AuditingLog
        ctx.parseToStartTag(null, "auditingLog");
        // Attributes belong to the start tag, so they are read before parsePastStartTag moves the
        // parser past it.
        newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "auditingLog");
        newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
        // Consuming the end tag leaves the parser just after this element for the caller.
        ctx.parsePastCurrentEndTag(null, "auditingLog");

        // return extracted value
        return newobj;
    }


    /**
     * Marshals class "AuditingLog" data.
     * @param obj 
     * @param ictx 
     * @throws JiBXException 
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object,
     *           org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;

        AuditingLog value = (AuditingLog)obj;

        // The 0 is the namespace index. The start tag stays open so marshalAttr can append
        // attributes, and closeStartContent must follow them before any child content is written.
        ctx.startTagAttributes(0, "auditingLog");
        value.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        ctx.closeStartContent();
        value.JiBX_MonitoringPolicies_marshal_1_0(ctx);
        ctx.endTag(0, "auditingLog");

    }
}
