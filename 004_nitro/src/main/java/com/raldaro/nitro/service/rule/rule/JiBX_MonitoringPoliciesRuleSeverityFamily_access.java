/*
 * Reads and writes a RuleSeverityFamily as a severity-family element that carries attributes as
 * well as content. Reading and writing each work in two passes, one for the start tag's attributes
 * and one for the body. This split is why the tag handling is spread over separate calls rather
 * than one open and one close.
 */
package com.raldaro.nitro.service.rule.rule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/** 
 * JiBX access class for MonitoringPolicies mapping.
 * 
 */
public class JiBX_MonitoringPoliciesRuleSeverityFamily_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // True only when the current start tag is severity-family.
        return ctx.isAt(null, "severity-family");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // A fresh instance comes from the static factory only when the caller passes null;
            // otherwise the given object is filled.
            obj = RuleSeverityFamily.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        }
        // parseToStartTag stops at the start tag without consuming it, so the attribute method can
        // still read its attributes; parsePastStartTag afterwards steps into the body. Reversing
        // these would leave the attributes unreadable.
        ctx.parseToStartTag(null, "severity-family");
        obj = ((RuleSeverityFamily)obj).JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "severity-family");
        obj = ((RuleSeverityFamily)obj).JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "severity-family");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // startTagAttributes leaves the start tag open so the object's attribute method can add
        // attributes; closeStartContent must follow before any body content is written.
        ctx.startTagAttributes(0, "severity-family");
        ((RuleSeverityFamily)obj).JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
        ctx.closeStartContent();
        ((RuleSeverityFamily)obj).JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "severity-family");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // True for 51 and 53 only; since Rule's baseMarshal requires isExtension(53), this mapping
        // passes that check.
        switch (index)
        {
            case 51:
            case 53:
                return true;
            default:
                return false;
        }
    }
}
