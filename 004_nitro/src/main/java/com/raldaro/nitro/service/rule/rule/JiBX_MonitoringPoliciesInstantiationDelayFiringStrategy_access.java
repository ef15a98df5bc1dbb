/*
 * Reads and writes an InstantiationDelayFiringStrategy as one instantiation_delay_firing_strategy
 * element with no attributes, on behalf of the JiBX runtime. unmarshal consumes the start tag, has
 * the object read the element's content, and then consumes the end tag. marshal mirrors these
 * steps: it opens the tag, has the object write its content, and closes the tag.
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
public class JiBX_MonitoringPoliciesInstantiationDelayFiringStrategy_access implements IUnmarshaller, IMarshaller
{
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
     */
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        
        // True only when the parser is positioned at an instantiation_delay_firing_strategy start
        // tag; callers check this before unmarshal.
        return ctx.isAt(null, "instantiation_delay_firing_strategy");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
     */
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        if (obj == null) {
            // Only a null argument creates a new instance, through the class's static factory; a
            // non-null object passed in is filled in place.
            obj = InstantiationDelayFiringStrategy.JiBX_MonitoringPolicies_newinstance_2_0(ctx);
        }
        ctx.parsePastStartTag(null, "instantiation_delay_firing_strategy");
        // The content method returns the object to use, so its result replaces obj and is what the
        // caller receives.
        obj = ((InstantiationDelayFiringStrategy)obj).JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        ctx.parsePastCurrentEndTag(null, "instantiation_delay_firing_strategy");
        return obj;
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
     */
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Both tags use namespace index 0; the end tag must come after the object has written all
        // its content, or the element would be left unbalanced.
        ctx.startTag(0, "instantiation_delay_firing_strategy");
        ((InstantiationDelayFiringStrategy)obj).JiBX_MonitoringPolicies_marshal_2_0(ctx);
        ctx.endTag(0, "instantiation_delay_firing_strategy");
    }
    
    /*
     (non-Javadoc)
     * @see org.jibx.runtime.IMarshaller#isExtension(int)
     */
    public final boolean isExtension(int index)
    {
        // Answers true for indexes 55 and 56 only, false for every other value.
        switch (index)
        {
            case 55:
            case 56:
                return true;
            default:
                return false;
        }
    }
}
