/*
 * Reads and writes a UnionSchedule as a "union-schedule" element in no namespace, serving the JiBX
 * runtime as both unmarshaller and marshaller. On input, the runtime can call isPresent first to
 * test the current element. unmarshal then steps over the start tag, lets the UnionSchedule object
 * read its own child content, and consumes the end tag. marshal mirrors that order when writing.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX-generated marshalling/unmarshalling class.
 */

public class JiBX_MonitoringPoliciesUnionSchedule_access
 implements IUnmarshaller, IMarshaller {
    

    public final boolean isPresent(IUnmarshallingContext ictx)
        throws JiBXException {
        
        // Only tests the parser position and consumes nothing, so a caller can probe before
        // committing to unmarshal.
        return ictx.isAt(null, "union-schedule");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        // The cast requires the runtime's concrete context, because the parse-step methods used
        // below are defined there.
        return unmarshalNormal(obj, (UnmarshallingContext)ictx);
    }
    
    private final UnionSchedule unmarshalNormal(Object old,
     UnmarshallingContext ctx) throws JiBXException {
        
        // unmarshal main and unused attributes
        UnionSchedule obj = old == null ? UnionSchedule.JiBX_MonitoringPolicies_newinstance_2_0(ctx) :
         (UnionSchedule)old;
        // No attribute pass comes before this step, so any attributes on the start tag are not
        // read into the object.
        ctx.parsePastStartTag(null, "union-schedule");
        
        // extract child elements
        obj = obj.JiBX_MonitoringPolicies_unmarshal_2_0(ctx);
        
        // complete processing for the element
        ctx.parsePastCurrentEndTag(null, "union-schedule");
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx)
        throws JiBXException {
        
        // begin wrapper element
        MarshallingContext ctx = (MarshallingContext)ictx;
        UnionSchedule obj_ = (UnionSchedule)obj;
        // Plain startTag closes the tag at once because no attributes are written; index 0 selects
        // the empty namespace.
        ctx.startTag(0, "union-schedule");
        
        // marshal attributes and elements
        obj_.JiBX_MonitoringPolicies_marshal_2_0(ctx);
        
        // end wrapper element
        ctx.endTag(0, "union-schedule");
    }
    
    public final boolean isExtension(int index) {
        // Returns true for exactly two indices, 87 and 66, and false for every other value.
        return index == 87 || index == 66;
    }
}
