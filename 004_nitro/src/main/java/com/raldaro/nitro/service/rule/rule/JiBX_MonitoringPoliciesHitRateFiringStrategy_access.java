/*
 * Reads and writes a HitRateFiringStrategy as one hit_rate_firing_strategy element with no
 * attributes, on behalf of the JiBX runtime. To read, it consumes the start tag, lets the object
 * fill itself from the element's content, and then consumes the end tag. To write, it does the
 * same in reverse: it opens the tag, lets the object write its content, and closes the tag.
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
public class JiBX_MonitoringPoliciesHitRateFiringStrategy_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // True only when the parser stands at a hit_rate_firing_strategy start tag, so callers can
        // test this before calling unmarshal.
        return ctx.isAt(null, "hit_rate_firing_strategy");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // A caller may pass an existing object to fill; only a null argument makes the static
            // factory create a fresh instance from the context.
            obj = HitRateFiringStrategy.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        }
        ctx.parsePastStartTag(null, "hit_rate_firing_strategy");
        // Reassigned because the content method returns the object to hand back, which need not be
        // the one passed in.
        obj = ((HitRateFiringStrategy)obj).JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "hit_rate_firing_strategy");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Namespace index 0 is used for both tags, and the object writes its content between them,
        // so the end tag must follow that call.
        ctx.startTag(0, "hit_rate_firing_strategy");
        ((HitRateFiringStrategy)obj).JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "hit_rate_firing_strategy");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // Only 55 and 57 answer true; any other index gives false.
        switch (index)
        {
            case 55:
            case 57:
                return true;
            default:
                return false;
        }
    }
}
