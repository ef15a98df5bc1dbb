/*
 * Reads and writes a SimpleRule as a simple-rule element that has both attributes and a body. The
 * attributes are handled while the start tag is still open and the body after it closes. That
 * split decides the exact order of the parsing and writing calls below.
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
public class JiBX_MonitoringPoliciesSimpleRule_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // True only when the current start tag is simple-rule.
        return ctx.isAt(null, "simple-rule");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // The static factory is used only when no object is supplied; otherwise the supplied
            // object is filled.
            obj = SimpleRule.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        }
        // parseToStartTag stops on the start tag without consuming it, keeping its attributes
        // readable; only after they are read does parsePastStartTag step into the body.
        ctx.parseToStartTag(null, "simple-rule");
        obj = ((SimpleRule)obj).JiBX_MonitoringPolicies_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "simple-rule");
        obj = ((SimpleRule)obj).JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "simple-rule");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The start tag stays open so the object's attribute method can add attributes;
        // closeStartContent must run before the body is written.
        ctx.startTagAttributes(0, "simple-rule");
        ((SimpleRule)obj).JiBX_MonitoringPolicies_marshalAttr_2_0(ctx);
        ctx.closeStartContent();
        ((SimpleRule)obj).JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "simple-rule");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // True only for 50 and 53; 53 is the index Rule's baseMarshal checks, so SimpleRule
        // objects pass it.
        switch (index)
        {
            case 50:
            case 53:
                return true;
            default:
                return false;
        }
    }
}
