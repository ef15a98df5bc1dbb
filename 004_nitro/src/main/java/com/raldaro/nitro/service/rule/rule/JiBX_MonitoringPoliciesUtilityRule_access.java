/*
 * Reads and writes a UtilityRule as a utility-rule element with attributes and a body. Both
 * directions handle the attributes while the start tag is open and the body afterwards. Unlike the
 * sibling rule mappings, it calls the object's level-3 methods (newinstance_3_0,
 * unmarshalAttr_3_0, marshal_3_0 and so on).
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
public class JiBX_MonitoringPoliciesUtilityRule_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // True only when the current start tag is utility-rule.
        return ctx.isAt(null, "utility-rule");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // An instance is created through the static factory only when the caller passes null.
            obj = UtilityRule.JiBX_MonitoringPolicies_newinstance_3_0(ctx);
        }
        // parseToStartTag positions at the start tag without consuming it so its attributes can be
        // read first; parsePastStartTag then moves into the body.
        ctx.parseToStartTag(null, "utility-rule");
        obj = ((UtilityRule)obj).JiBX_MonitoringPolicies_unmarshalAttr_3_0(ctx);
        ctx.parsePastStartTag(null, "utility-rule");
        obj = ((UtilityRule)obj).JiBX_MonitoringPolicies_unmarshal_3_0(ctx);
        ctx.parsePastCurrentEndTag(null, "utility-rule");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Attributes go into the still-open start tag; closeStartContent must follow before the
        // body is written, or content would land inside the tag.
        ctx.startTagAttributes(0, "utility-rule");
        ((UtilityRule)obj).JiBX_MonitoringPolicies_marshalAttr_3_0(ctx);
        ctx.closeStartContent();
        ((UtilityRule)obj).JiBX_MonitoringPolicies_marshal_3_0(ctx);
        ctx.endTag(0, "utility-rule");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // True for 52 and 53 only; answering true for 53 lets Rule's baseMarshal accept this
        // mapping.
        switch (index)
        {
            case 52:
            case 53:
                return true;
            default:
                return false;
        }
    }
}
