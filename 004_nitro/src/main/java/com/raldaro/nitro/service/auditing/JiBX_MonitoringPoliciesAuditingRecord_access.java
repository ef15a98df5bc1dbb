/*
 * Reads and writes an AuditingRecord as an auditingRecord XML element through the JiBX runtime.
 * The element framing is handled here: find the start tag, let the record read its attributes,
 * step past the start tag, read the body, then consume the end tag. On output the attribute and
 * body methods run between the opened tag and the closing tag.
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
 * JiBX-specific accessor class for mapping "AuditingRecord" class to XML using "MonitoringPolicies-bindings" binding
 * definitions.
 */
public class JiBX_MonitoringPoliciesAuditingRecord_access implements IUnmarshaller, IMarshaller
{


    /**
     * Constructor.
     */
    public JiBX_MonitoringPoliciesAuditingRecord_access()
    {
        super();
    }

    public final boolean isExtension(int index)
    {
        return true;
    }

    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        // Tests the current parser position for auditingRecord with a null namespace.
        return ictx.isAt(null, "auditingRecord");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;

        // create a new instance if none was supplied
        if (obj == null)
        {
            // A caller that passes an existing record has it filled in place instead of a new one
            // being created.
            obj = AuditingRecord.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        }
        AuditingRecord newobj = (AuditingRecord)obj;

        // direct unmarshalling of AuditingRecord
        ctx.parseToStartTag(null, "auditingRecord");
        // The record's JiBX methods return the object they filled, so newobj is reassigned after
        // each step.
        newobj = newobj.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "auditingRecord");
        // The body is read by unmarshal_1_2, while output uses marshalAttr_1_2 and marshal_1_3, so
        // the two directions are paired by these exact names.
        newobj = newobj.JiBX_MonitoringPolicies_unmarshal_1_2(ctx);
        ctx.parsePastCurrentEndTag(null, "auditingRecord");

        // return extracted value
        return newobj;
    }


    /**
     * Marshals class "AuditingRecord" data.
     * @param obj 
     * @param ictx 
     * @throws JiBXException 
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object,
     *           org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;

        AuditingRecord value = (AuditingRecord)obj;

        // Attributes can only be added while the start tag is open, so closeStartContent must come
        // after marshalAttr and before the body.
        ctx.startTagAttributes(0, "auditingRecord");
        value.JiBX_MonitoringPolicies_marshalAttr_1_2(ctx);
        ctx.closeStartContent();
        value.JiBX_MonitoringPolicies_marshal_1_3(ctx);
        ctx.endTag(0, "auditingRecord");

    }
}
