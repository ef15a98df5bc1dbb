/*
 * Reads and writes a WeeklyRecurrenceSchedule as a "weekly-recurrence-schedule" element. Reading
 * follows a fixed order: stop at the start tag, read its attributes, step past the tag, read child
 * elements, then consume the end tag. Writing follows the same order, and the start tag is closed
 * only after every attribute is out. The WeeklyRecurrenceSchedule object's own attribute and
 * element methods fill or emit its fields, and this class handles only the wrapper element.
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

public class JiBX_MonitoringPoliciesWeeklyRecurrenceSchedule_access
 implements IUnmarshaller, IMarshaller {
    

    public final boolean isPresent(IUnmarshallingContext ictx)
        throws JiBXException {
        
        // Matches on the local name with no namespace and leaves the parser where it is.
        return ictx.isAt(null, "weekly-recurrence-schedule");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
        throws JiBXException {
        
        return unmarshalNormal(obj, (UnmarshallingContext)ictx);
    }
    
    private final WeeklyRecurrenceSchedule unmarshalNormal(Object old,
     UnmarshallingContext ctx) throws JiBXException {
        
        // unmarshal main and unused attributes
        WeeklyRecurrenceSchedule obj = old == null ? WeeklyRecurrenceSchedule.JiBX_MonitoringPolicies_newinstance_4_0(ctx)
         : (WeeklyRecurrenceSchedule)old;
        // parseToStartTag stops on the tag instead of passing it, so the next call can still read
        // the tag's attributes.
        ctx.parseToStartTag(null, "weekly-recurrence-schedule");
        // The returned reference is kept because the rest of the parse continues on whatever
        // instance this method hands back.
        obj = obj.JiBX_MonitoringPolicies_unmarshalAttr_4_0(ctx);
        ctx.parsePastStartTag(null, "weekly-recurrence-schedule");
        
        // extract child elements
        obj = obj.JiBX_MonitoringPolicies_unmarshal_4_0(ctx);
        
        // complete processing for the element
        ctx.parsePastCurrentEndTag(null, "weekly-recurrence-schedule");
        return obj;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx)
        throws JiBXException {
        
        // begin wrapper element
        MarshallingContext ctx = (MarshallingContext)ictx;
        WeeklyRecurrenceSchedule obj_ = (WeeklyRecurrenceSchedule)obj;
        // Leaves the start tag open so that attributes can be added before closeStartContent.
        ctx.startTagAttributes(0, "weekly-recurrence-schedule");
        
        // marshal attributes and elements
        obj_.JiBX_MonitoringPolicies_marshalAttr_4_0(ctx);
        // Must come after every attribute write, because once the tag is closed no further
        // attributes can be added to it.
        ctx.closeStartContent();
        obj_.JiBX_MonitoringPolicies_marshal_4_0(ctx);
        ctx.endTag(0, "weekly-recurrence-schedule");
    }
    
    public final boolean isExtension(int index) {
        // True for exactly 73 and 66.
        return index == 73 || index == 66;
    }
}
