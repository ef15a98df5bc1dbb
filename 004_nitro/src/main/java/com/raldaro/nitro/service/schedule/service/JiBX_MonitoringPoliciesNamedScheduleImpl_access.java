/*
 * Reads and writes a NamedScheduleImpl as an unqualified "named-schedule" XML element for the JiBX
 * runtime. Unmarshalling fills the object it is given, or a new one if given none. It reads the
 * element's attributes while positioned on the start tag, then moves past the start tag, reads the
 * child content and moves past the end tag. Marshalling follows the same order: attributes, close
 * of the start tag, child content, end tag. Both directions cast the context interfaces to the
 * runtime implementation classes because the per-class helper methods on NamedScheduleImpl take
 * those types.
 */
package com.raldaro.nitro.service.schedule.service;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesNamedScheduleImpl_access implements IUnmarshaller, IMarshaller
{
	
	
    //~ Methods ------------------------------------------------------------------------------------------------------
    
    public final boolean isExtension( int type )
    {
        // Reports true for every type index passed in.
        return true;
    }
    
    public final Object unmarshal
        ( Object obj, IUnmarshallingContext ictx )
        throws JiBXException {
        
        NamedScheduleImpl inst = null;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null obj means a fresh instance is built; otherwise the caller's object is filled in
        // place and returned.
        if (obj == null) {
            inst = NamedScheduleImpl.JiBX_MonitoringPolicies_newinstance_1_0(ctx);
        } else {
        	inst = (NamedScheduleImpl)obj;
        }
        // Attributes are only readable while the parser sits on the start tag, so the attribute
        // pass must come before parsePastStartTag.
        ctx.parseToStartTag(null ,"named-schedule" );
        NamedScheduleImpl obj1 = inst;
        // Each helper returns the instance it filled, and that return value is what flows to the
        // next step and back to the caller.
        obj1 = inst.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null ,"named-schedule" );
        obj1 = obj1.JiBX_MonitoringPolicies_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null ,"named-schedule" );
        return obj1;
    }
    
    public final boolean isPresent( IUnmarshallingContext ictx )
        throws JiBXException {
        // True only when the current element is "named-schedule" with no namespace.
        return ictx.isAt(null ,"named-schedule" );
    }
    
    public final void marshal( Object obj, IMarshallingContext octx )
        throws JiBXException {
        
        NamedScheduleImpl inst = (NamedScheduleImpl)obj;
        MarshallingContext ctx = (MarshallingContext)octx;
        ctx.startTagAttributes( 0,"named-schedule" );
        inst.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        ctx.closeStartContent();
        inst.JiBX_MonitoringPolicies_marshal_1_0(ctx);
        ctx.endTag( 0,"named-schedule" );
    }
    
}
