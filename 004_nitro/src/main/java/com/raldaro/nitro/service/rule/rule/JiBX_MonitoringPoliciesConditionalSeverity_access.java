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
public class JiBX_MonitoringPoliciesConditionalSeverity_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // The name is matched in no namespace.
        return ctx.isAt(null, "conditional-severity");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // A new instance is made only when the caller supplied none, and it is then filled in
            // place.
            obj = ConditionalSeverity.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        }
        // Attributes are read while the parser is still positioned on the start tag, and that
        // order is required.
        ctx.parseToStartTag(null, "conditional-severity");
        obj = ((ConditionalSeverity)obj).JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "conditional-severity");
        obj = ((ConditionalSeverity)obj).JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "conditional-severity");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Attributes go into the still-open start tag, and closeStartContent must come before any
        // content is written.
        ctx.startTagAttributes(0, "conditional-severity");
        ((ConditionalSeverity)obj).JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
        ctx.closeStartContent();
        ((ConditionalSeverity)obj).JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "conditional-severity");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        switch (index)
        {
            // Index 62 satisfies the severity baseMarshal check, and index 63 is the slot the
            // severity dispatch tries first.
            case 64:
            case 62:
                return true;
            default:
                return false;
        }
    }
}
